package com.brivazo.im.service.Event;

/**
 * A sent message's new state: its local id, the id and time the server gave it, and its state (2 sent).
 */
public class UpdateMessageStateEvent {
    private int localMsgId;
    private int serverMsgId;
    private int state;
    private int serverCreateTime;

    public int getLocalMsgId() {
        return localMsgId;
    }

    public void setLocalMsgId(int localMsgId) {
        this.localMsgId = localMsgId;
    }

    public int getServerMsgId() {
        return serverMsgId;
    }

    public void setServerMsgId(int serverMsgId) {
        this.serverMsgId = serverMsgId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getServerCreateTime() {
        return serverCreateTime;
    }

    public void setServerCreateTime(int serverCreateTime) {
        this.serverCreateTime = serverCreateTime;
    }
}
