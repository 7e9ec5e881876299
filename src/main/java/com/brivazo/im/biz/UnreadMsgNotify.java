package com.brivazo.im.biz;

import android.os.Handler;
import android.os.Looper;

import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.sdk.callback.IMNotifyCallback;

/**
 * Tells the host app's notify callback the unread count: after a change (21) or reset to none (22).
 */
public class UnreadMsgNotify {
    private static final UnreadMsgNotify INSTANCE = new UnreadMsgNotify();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UnreadMsgNotify getInstance() {
        return INSTANCE;
    }

    public void doNotify(final int event) {
        final int count = event == 22 ? 0 : DataModel.getInstance().getUnreadMessageCount();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMNotifyCallback callback = APPEntrance.getInstance().getNotifyCallback();
                if (callback != null) {
                    callback.onNotify(count);
                }
            }
        });
    }
}
