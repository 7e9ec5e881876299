/*
 * Token-stage statuses that IMTokenManager.triggerEvent stores as its current status and posts
 * under ACTION_INTENT_NAME with ACTION_KEY.
 */
package com.brivazo.im.conn.event;

public class TokenEvent {
    public static final String ACTION_INTENT_NAME = "com.brivazo.im.conn.event.TokenEvent";
    public static final String ACTION_KEY = "TokenEvent";

    /**
     * The failure values decide what triggerEvent clears: WIRELESS_TOKEN_INVALID and
     * APP_TOKEN_FAILED drop both tokens, and FAILED_NULL drops only the IM token.
     */
    public static final String ACQUIRE_IM_TOKEN_SUCCESS = "ACQUIRE_IM_TOKEN_SUCCESS";
    public static final String ACQUIRE_IM_TOKEN_WIRELESS_TOKEN_INVALID = "ACQUIRE_IM_TOKEN_WIRELESS_TOKEN_INVALID";
    public static final String ACQUIRE_IM_TOKEN_FAILED_NULL = "ACQUIRE_IM_TOKEN_FAILED_NULL";
    public static final String ACQUIRE_APP_TOKEN_FAILED = "ACQUIRE_APP_TOKEN_FAILED";//认证为空或者认证失败
    /**
     * While this is the current status, isRefreshToken returns true and authIMToken starts no
     * second refresh.
     */
    public static final String REFRESHING_APP_TOKEN = "REFRESHING_APP_TOKEN";
}
