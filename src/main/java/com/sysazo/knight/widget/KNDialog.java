/*
 * Shows a confirmation-style dialog with an optional icon, title, message and up to two buttons,
 * all taken from one inflated layout. Callers fill a Builder, and its create() builds the dialog,
 * then shows or hides each view and adjusts margins to match the values that were set. Button
 * clicks arrive at onClick, which forwards them to the single OnButtonClickListener that create()
 * attached.
 */
package com.sysazo.knight.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.knight.R;

public class KNDialog extends Dialog implements View.OnClickListener {
    private ImageView mTitleIcon;
    private TextView mTitle;
    private TextView mMessage;
    private Button mPositiveButton;
    private Button mNegativeButton;
    /**
     * Set only by Builder.create(); while it is null, neither button click has any effect.
     */
    private OnButtonClickListener mOnButtonClickListener;

    protected KNDialog(Context context) {
        this(context, 0);
    }

    /**
     * Protected, so instances come from Builder.create(), which passes the KNDialog style as the
     * theme.
     */
    protected KNDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.kn_dialog_layout);
        mTitleIcon = (ImageView) this.findViewById(R.id.dialog_title_ico);
        mTitle = (TextView) this.findViewById(R.id.dialog_title);
        mMessage = (TextView) this.findViewById(R.id.dialog_message);
        mPositiveButton = (Button) this.findViewById(R.id.positive_button);
        mNegativeButton = (Button) this.findViewById(R.id.negative_button);

        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        // A colour of 0 makes the window background transparent, leaving the look to the inflated
        // layout.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onClick(View v) {
        // The positive path leaves the dialog open, so the listener must dismiss it if needed; the
        // negative path below dismisses after its callback.
        if (v.getId() == R.id.positive_button) {
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onPositiveButtonClick(this);
            }
        } else if (v.getId() == R.id.negative_button) {
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onNegativeNegativeClick(this);
                this.dismiss();
            }
        }
    }

    public static class Builder {
        private Context context = null;
        private String positiveButtonText = null;
        private String negativeButtonText = null;
        private String titleText = null;
        /**
         * Sentinel values: imgRes -1 and titleColorResId 0 mean unset, and create() applies an
         * icon only when imgRes is above zero.
         */
        private int imgRes = -1;
        private int titleColorResId = 0;
        private String messageText = null;
        /**
         * Integer.MIN_VALUE marks an unset gravity, so callers can still pass any other value,
         * including 0.
         */
        private int messageTextGravity = Integer.MIN_VALUE;
        private OnButtonClickListener onButtonClickListener = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setImgRes(int imgRes) {
            this.imgRes = imgRes;
            return this;
        }

        public Builder setTitleColor(int colorResId) {
            this.titleColorResId = colorResId;
            return this;
        }

        public Builder setMessageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public Builder setMessageTextGravity(int gravity) {
            this.messageTextGravity = gravity;
            return this;
        }

        public Builder setOnButtonClickListener(OnButtonClickListener listener) {
            this.onButtonClickListener = listener;
            return this;
        }

        public KNDialog create() {
            KNDialog dialog = new KNDialog(context, R.style.KNDialog);
            // Title and icon are only switched to VISIBLE here, never hidden, so an empty title or
            // a non-positive icon id leaves those views as the layout defines them.
            if (titleColorResId != 0) {
                dialog.mTitle.setTextColor(context.getResources().getColor(titleColorResId));
            }
            if (!TextUtils.isEmpty(titleText)) {
                dialog.mTitle.setVisibility(View.VISIBLE);
                dialog.mTitle.setText(titleText);
            }
            if (imgRes > 0) {
                dialog.mTitleIcon.setVisibility(View.VISIBLE);
                dialog.mTitleIcon.setImageResource(imgRes);
            }
            if (messageTextGravity != Integer.MIN_VALUE) {
                dialog.mMessage.setGravity(messageTextGravity);
            }
            if (!TextUtils.isEmpty(messageText)) {
                dialog.mMessage.setVisibility(View.VISIBLE);
                dialog.mMessage.setText(messageText);
            } else {
                // With no message, the title gets a 30dp bottom margin instead, converted to
                // pixels by screen density; at density 2.0 that is 60 px.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) dialog.mTitle.getLayoutParams();
                int sz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f,
                        context.getResources().getDisplayMetrics());
                mlp.bottomMargin = sz;
            }
            if (!TextUtils.isEmpty(positiveButtonText)) {
                dialog.mPositiveButton.setVisibility(View.VISIBLE);
                dialog.mPositiveButton.setText(positiveButtonText);
            } else {
                dialog.mPositiveButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(negativeButtonText)) {
                dialog.mNegativeButton.setVisibility(View.VISIBLE);
                dialog.mNegativeButton.setText(negativeButtonText);
            } else {
                dialog.mNegativeButton.setVisibility(View.GONE);
                // With the negative button gone, the positive button's left margin is dropped to
                // 0, so it starts flush with its container's edge.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) dialog.mPositiveButton.getLayoutParams();
                mlp.leftMargin = 0;
            }
            // Each create() call builds a fresh dialog, so one Builder can produce several dialogs
            // that share the same listener.
            dialog.mOnButtonClickListener = onButtonClickListener;
            return dialog;
        }
    }

    /**
     * Both callbacks receive the dialog itself; only the negative one is followed by an automatic
     * dismiss().
     */
    public interface OnButtonClickListener {
        void onPositiveButtonClick(Dialog dialog);
        void onNegativeNegativeClick(Dialog dialog);
    }
}
