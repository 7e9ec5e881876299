package com.brivazo.im.libs.zan;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * The "like" pop-up of a chat: one pop-up window, closed when the chat pauses.
 */
public class ZanAnimationHelper {
    private final Activity activity;
    private PopupWindow popup;

    public ZanAnimationHelper(Activity activity, int px) {
        this.activity = activity;
    }

    public void closeZanPopWin() {
        if (popup != null && popup.isShowing() && !activity.isFinishing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
