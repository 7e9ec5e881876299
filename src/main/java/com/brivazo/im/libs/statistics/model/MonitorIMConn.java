/*
 * Record of one long-connection event. saveMonitorData stores it under its own preference set,
 * separate from begin, end and message records.
 */
package com.brivazo.im.libs.statistics.model;

import android.content.Context;

/**
 * 长连接相关数据:
 * {
 *   trans_id: "12839",
 *   timestamp: "1396444455"
 *   im_server_ip: "tcp://203.0.113.10:8000"
 *   network: "wifi",
 *   conn_status: 1/0//状态描述符 打开成功为1，关闭为0；
 *   duration:600/毫秒//连接的毫秒时长; 打开链接这一步是不存在的。
 *   error_code:0/*错误码
 *   //连接成功diagnose_info=null
 *   diagnose_info:null //错误诊断信息,{"result":{"loss":173,"stddev":62.30,"pks":5,"pksz":32},"target_ip":"203.0.113.20","msg":"ping已得到结果!","ping_type":"webping"}
 * }
 */
public class MonitorIMConn extends MonitorIMBase {

    public String im_server_port;
    public String im_server_ip;
    public int conn_status;
    public String network;
    public int duration;
    public int error_code;
    public String diagnose_info;

    /**
     * Only the no-arg form starts diagnose_info as an empty string. The Context form leaves it
     * null.
     */
    public MonitorIMConn(){
        diagnose_info="";
    }

    /**
     * Takes trans_id from CURRENT_TRANS_ID without seeding it.
     */
    public MonitorIMConn(Context context){
        super(context);
    }

}
