/*
 * Fills a single PopupWindow with a horizontal row of text items on a dark strip, and reuses it
 * for every long press. show rebuilds the row from the message kind and send state. Each item
 * closes the popup before calling the one registered listener, which is read at tap time, so a
 * listener set after show still receives the click.
 */
package com.brivazo.im.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivazo.im.R;

/**
 * The long-press menu of a chat message: copy (text), resend (own failed message), speaker/earpiece (voice).
 */
public class MessageOperatePopup {
    /** Message kinds of show(): 1 text, 2 image, 3 voice. */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_AUDIO = 3;

    public interface OnItemClickListener {
        void onCopyClick();

        void onResendClick();

        void onSpeakerClick();
    }

    private final Activity activity;
    private final PopupWindow window;
    private final LinearLayout items;
    private OnItemClickListener listener;

    public MessageOperatePopup(Activity activity, View parent) {
        this.activity = activity;
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.HORIZONTAL);
        items.setBackgroundColor(Color.DKGRAY);
        // The fourth argument makes the window focusable, so it holds focus while open, and its
        // size follows the row of items.
        window = new PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow responds to outside touches only when it has a background, so the
        // transparent drawable together with outside touchable lets a tap elsewhere close the
        // menu.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor, int type, boolean isFailed, boolean isSelf) {
        // The same row serves every press, so items from the previous message are cleared first.
        items.removeAllViews();
        if (type == TYPE_TEXT) {
            addItem(R.string.im_copy, 0);
        }
        if (isFailed && isSelf) {
            addItem(R.string.im_resend, 1);
        }
        if (type == TYPE_AUDIO) {
            addItem(R.string.im_audio_mode, 2);
        }
        // With no item, for example for another user's image message, nothing is shown.
        if (items.getChildCount() == 0) {
            return;
        }
        // A drop-down puts the popup's top at the anchor's bottom, and shifting up by twice the
        // anchor height lifts it above the bubble: a 100 px anchor puts the top 100 px above the
        // anchor's top, where the screen leaves room.
        window.showAsDropDown(anchor, 0, -anchor.getHeight() * 2, Gravity.CENTER_HORIZONTAL);
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    private void addItem(int text, final int which) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setPadding(30, 20, 30, 20);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener == null) {
                    return;
                }
                // The codes match the calls in show: 0 is copy, 1 is resend, and any other value
                // is speaker.
                if (which == 0) {
                    listener.onCopyClick();
                } else if (which == 1) {
                    listener.onResendClick();
                } else {
                    listener.onSpeakerClick();
                }
            }
        });
        items.addView(item);
    }
}
