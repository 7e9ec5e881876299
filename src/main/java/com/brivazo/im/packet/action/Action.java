package com.brivazo.im.packet.action;

import com.brivazo.im.packet.base.Packet;

/**
 * A packet to send, with the callback for its reply, its reply timeout and how often it is sent again when
 * no reply comes in time.
 */
public class Action {
    /** Used when the builder is given no timeout. */
    public static final int DEFAULT_TIMEOUT = 10 * 1000;

    private final Packet packet;
    private final ActionCallback callback;
    private final int timeout;
    private int repeatCountIfFaild;
    private volatile long timeStamp;

    private Action(Builder builder) {
        packet = builder.packet;
        callback = builder.callback;
        timeout = builder.timeout;
        repeatCountIfFaild = builder.repeatCountIfFaild;
        timeStamp = System.currentTimeMillis();
    }

    public Packet getPacket() {
        return packet;
    }

    public ActionCallback getCallback() {
        return callback;
    }

    public int getTimeout() {
        return timeout;
    }

    /** When the action was last queued or sent. */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void refreshTimeStamp() {
        timeStamp = System.currentTimeMillis();
    }

    /** Takes one repeat; a result below 0 means none was left. */
    public synchronized int minusRepeatCountIfFaild() {
        return --repeatCountIfFaild;
    }

    /** The sequence number of the request header, which the reply echoes. */
    public int getSequenceNo() {
        return packet.getRequest().getHeader().getSeqNO();
    }

    public static class Builder {
        private Packet packet;
        private ActionCallback callback;
        private int timeout = DEFAULT_TIMEOUT;
        private int repeatCountIfFaild;

        public Builder setPacket(Packet packet) {
            this.packet = packet;
            return this;
        }

        public Builder setCallback(ActionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setRepeatCountIfFaild(int count) {
            this.repeatCountIfFaild = count;
            return this;
        }

        public Builder setTimeout(int ms) {
            this.timeout = ms;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
