/*
 * String constants for reconnect outcomes, named by ACTION_INTENT_NAME and ACTION_KEY; each value
 * equals its constant name.
 */
package com.brivazo.im.conn.event;

public class ReconnectEvent {
    public static final String ACTION_INTENT_NAME = "com.brivazo.im.conn.event.ReconnectEvent";
    public static final String ACTION_KEY = "ReconnectEvent";

    public static final String NONE = "NONE";
    public static final String NET_DISABLE = "NET_DISABLE";
    public static final String LOGIN_PROCESS_EXCEPTION = "LOGIN_PROCESS_EXCEPTION";
    public static final String SUCCESS = "SUCCESS";
    public static final String NO_NEED = "NO_NEED";
}
