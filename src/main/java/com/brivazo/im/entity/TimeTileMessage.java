package com.brivazo.im.entity;

import java.util.Date;

/**
 * A time title row between chat messages.
 */
public class TimeTileMessage extends BaseMessage {
    private Date time;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
