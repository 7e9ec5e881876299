/*
 * Common fields of every monitor record. trans_id ties a record to one app start, and timestamp is
 * its creation time in whole seconds since the epoch.
 */
package com.brivazo.im.libs.statistics.model;

import android.content.Context;

import com.brivazo.im.libs.statistics.utils.IMMonitorUtil;

/**
 * Base Data Bean For Monitor Data
 */
public abstract class MonitorIMBase {
    public int trans_id ;
    public int timestamp;

    /**
     * Every subclass's no-arg constructor runs this one implicitly. It seeds CURRENT_TRANS_ID from
     * the clock when that is still zero.
     */
    public MonitorIMBase(){
        if (IMMonitorUtil.CURRENT_TRANS_ID==0)
            IMMonitorUtil.CURRENT_TRANS_ID=(int)(System.currentTimeMillis()/1000);
        this.trans_id = IMMonitorUtil.CURRENT_TRANS_ID;
        this.timestamp=(int)(System.currentTimeMillis()/1000);
    }

    /**
     * Copies CURRENT_TRANS_ID as it is, without seeding it. The Context argument is not read here.
     */
    public MonitorIMBase(Context context){
        this.trans_id = IMMonitorUtil.CURRENT_TRANS_ID;
        this.timestamp=(int)(System.currentTimeMillis()/1000);
    }

}
