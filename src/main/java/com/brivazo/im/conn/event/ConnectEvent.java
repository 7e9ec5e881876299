/*
 * String constants for connection state; ACTION_INTENT_NAME and ACTION_KEY name the event and its
 * key, and each status value equals its own constant name.
 */
package com.brivazo.im.conn.event;

public class ConnectEvent {
    public static final String ACTION_INTENT_NAME = "com.brivazo.im.conn.event.ConnectEvent";
    public static final String ACTION_KEY = "ConnectEvent";

    /**
     * NONE has the same value in LoginEvent and ReconnectEvent, so only the action name tells
     * which family a status came from.
     */
    public static final String NONE = "NONE";
    public static final String CONNECTING_MSG_SERVER = "CONNECTING_MSG_SERVER";
    public static final String CONNECT_MSG_SERVER_FAILED = "CONNECT_MSG_SERVER_FAILED";
    public static final String CONNECT_MSG_SERVER_SUCCESS = "CONNECT_MSG_SERVER_SUCCESS";//这里仅仅是socket连接成功了
    public static final String MSG_SERVER_DISCONNECTED = "MSG_SERVER_DISCONNECTED";//长连接断掉的消息
    public static final String MSG_SERVER_ACTIVE_CLOSE = "MSG_SERVER_ACTIVE_CLOSE";
}
