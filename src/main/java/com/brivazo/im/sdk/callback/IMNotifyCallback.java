package com.brivazo.im.sdk.callback;

/**
 * Implemented by the host app: the IM's unread message count changed (called on the main thread).
 */
public interface IMNotifyCallback {
    void onNotify(int unreadCount);
}
