/*
 * Base for IM managers: onStartIMManager stores a non-null context, then calls the subclass's
 * onStart.
 */
package com.brivazo.im.conn;

import android.content.Context;

public abstract class IMBaseManager {
    protected Context ctx;

    public void onStartIMManager(Context ctx) {
        setContext(ctx);
        onStart();
    }

    protected void setContext(Context ctx) {
        // A null context throws at once, so onStart never runs without one.
        if (ctx == null) {
            throw new RuntimeException("IMManager#context is null");
        }
        this.ctx = ctx;
    }

    /**
     * 启动，在设置 context 之后被调用
     */
    public abstract void onStart();

    public abstract void onDestory();
}
