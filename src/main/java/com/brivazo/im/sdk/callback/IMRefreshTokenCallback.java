package com.brivazo.im.sdk.callback;

/**
 * Implemented by the host app: the IM needs a fresh app token. The host refreshes its session and hands the
 * result to IMTokenManager.onRefreshSign(userId, token).
 */
public interface IMRefreshTokenCallback {
    void onRefresh();
}
