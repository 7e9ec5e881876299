/*
 * Record of the app being killed, carrying only the base trans_id and timestamp.
 */
package com.brivazo.im.libs.statistics.model;

import android.content.Context;

/**
 * 信息采集至手机程序被杀数据:
 * {
 *  trans_id: "12839",
 *  timestamp: "1396444455"
 * }
 */
public class MonitorIMEnd extends MonitorIMBase {

    public MonitorIMEnd(){
    }
    public MonitorIMEnd(Context context){
        super(context);
    }

}
