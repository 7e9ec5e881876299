package com.brivazo.im.libs.statistics.model;

import android.content.Context;

/**
 * 消息统计相关数据:
 * {
 *  trans_id: "12839",
 *  timestamp: "1396444455"
 *  from_pdu_type: "50606482"/*消息请求 SID<<16 | CID
 *  to_pdu_type: "50606482"/*消息响应 SID<<16 | CID
 *  duration: "600"/*毫秒

 * }
 */
public class MonitorIMMessage extends MonitorIMBase {
    /**
     * Service id in the upper 16 bits, command id in the lower; e.g. sid 3, cid 2 gives 196610.
     * Both fields hold the same value when there is no separate response.
     */
    public int from_pdu_type;
    public int to_pdu_type;
    public int duration;
    public short inner_srv_number;/*服务器内部序列号，用于服务器日志查找*/
    public short srv_number;/*服务器序列号，用于服务器日志查找*/
    public int srv_timetick;/*服务器端时间缀，用于服务器日志查找*/

    public MonitorIMMessage(){
    }

    public MonitorIMMessage(Context context){
        super(context);
    }

}
