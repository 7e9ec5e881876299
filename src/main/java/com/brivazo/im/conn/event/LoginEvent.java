/*
 * Final holder of login status strings, paired with ACTION_INTENT_NAME and ACTION_KEY like the
 * other event classes; each value equals its constant name.
 */
package com.brivazo.im.conn.event;

/**
 * IMos的所有事件与状态的回调
 */
public final class LoginEvent {
    /**
     * The intent name differs from those of the other event classes while NONE has the same value,
     * so a listener has to check the action before the value.
     */
    public static final String ACTION_INTENT_NAME = "com.brivazo.im.conn.event.LoginEvent";
    public static final String ACTION_KEY = "LoginEvent";

    /******
     * 初始化阶段
     *****/
    public static final String NONE = "NONE";
    //登录成功
    public static final String LOGIN_OK = "LOGIN_OK";
    public static final String LOGIN_OUT = "LOGIN_OUT";//被踢等非法情况
    public static final String LOGINING = "LOGINING";
    public static final String LOGIN_INNER_FAILED = "LOGIN_INNER_FAILED";//内部错误导致登录失败，比如一些未知异常
    public static final String LOGIN_ACQUIRE_TOKEN_FAILED = "LOGIN_ACQUIRE_TOKEN_FAILED";
    public static final String LOGIN_CONN_FAILED = "LOGIN_CONN_FAILED";
    public static final String LOGIN_MSG_SERVER_FAILED = "LOGIN_MSG_SERVER_FAILED";
    public static final String LOGIN_AUTH_FAILED = "LOGIN_AUTH_FAILED";
    public static final String LOGIN_CONN_DISCONNECTED = "LOGIN_CONN_DISCONNECTED";//IM_事件，如果MessageServer断开，该事件也会触发
}
