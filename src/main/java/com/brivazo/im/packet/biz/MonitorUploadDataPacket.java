/*
 * Serializes a batch of client monitoring records into one upload frame for service 9, command 3,
 * with monitoring switched off for the packet itself. The constructor wraps the caller's list in a
 * MonitorUploadDataPacketRequest. encode() then walks that list and, for each recognised record
 * type, writes a record header via buildUploadHeader followed by a type-specific body from one of
 * the buildMonitor*Data helpers. Once the body is complete, its size fixes the frame length in the
 * request header, and the encoded header and body are joined into the returned stream.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.libs.statistics.model.MonitorIMBegin;
import com.brivazo.im.libs.statistics.model.MonitorIMConn;
import com.brivazo.im.libs.statistics.model.MonitorIMEnd;
import com.brivazo.im.libs.statistics.model.MonitorIMMessage;
import com.brivazo.im.libs.statistics.model.PingData;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.codec.IMByteSendStream;

import java.util.List;

@PacketMode(debug = true)
public class MonitorUploadDataPacket extends Packet {
    private static final int SID = 9;
    private static final int REQ_CID = 3;

    public MonitorUploadDataPacket(List<Object> dataList) {
        mRequest = new MonitorUploadDataPacketRequest(dataList);
        mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(false);
    }

    /**
     * Subtype codes written into each record header. toString() yields the numeric code, so
     * kUploadClientType_Ping prints as "5". encode() writes subtypes 1 to 5; Custom has no branch
     * there.
     */
    public enum MonitorUploadSubType {
        kUploadClientType_TransBegin((short)1),
        kUploadClientType_TransEnd((short)2),
        kUploadClientType_Conn((short)3),
        kUploadClientType_Trace((short)4),
        kUploadClientType_Ping((short)5),
        kUploadClientType_Custom((short)6);

        private short value;
        MonitorUploadSubType(short _value) {
            this.value = _value;
        }

        @Override
        public String toString() {
            return String.valueOf(this.value);
        }

        public short value() {
            return this.value;
        }
    }

    /**
     * Holds the caller's list by reference. Elements may be any Object, and only the five types
     * checked in encode() produce output.
     */
    public static class MonitorUploadDataPacketRequest extends Request {
        private List<Object> dataList;

        public MonitorUploadDataPacketRequest(List<Object> dataList) {
            this.dataList = dataList;
        }

        public List<Object> getDataList() {
            return dataList;
        }

        public void setDataList(List<Object> pingDatas) {
            this.dataList = pingDatas;
        }
    }

    /**
     * Returns null when the list is null or when anything throws, including a ClassCastException
     * if mRequest holds another Request type, so callers must handle a null stream.
     */
    @Override
    public IMByteSendStream encode() {
        /**
         * suppose: 1. get data if failed goto no.2 else goto no.3 2. return null
         * 3. build upload header and data body
         */
        try {
            IMByteSendStream bodyBuffer = new IMByteSendStream();
            List<Object> dataList = ((MonitorUploadDataPacketRequest) mRequest)
                    .getDataList();
            // The count written next is the list's full size; a list of three PingData objects
            // starts with 3 followed by three records. An element matching none of the branches
            // below is still counted in that size but adds no bytes.
            if (dataList == null) {
                return null;
            } else {
                /** 4 bytes of data amount */
                bodyBuffer.writeInt(dataList.size());

                for (int i = 0; i < dataList.size(); i++) {
                    Object obj = dataList.get(i);
                    // In this if-else chain the first matching instanceof decides the subtype and
                    // body, so branch order matters for an object that is an instance of more than
                    // one checked class.
                    if (obj instanceof PingData) {
                        PingData info = (PingData) obj;
                        buildUploadHeader(bodyBuffer, MonitorUploadSubType.kUploadClientType_Ping.value());
                        buildMonitorPingData(bodyBuffer, info);
                    } else if (obj instanceof MonitorIMBegin) {
                        MonitorIMBegin info = (MonitorIMBegin) obj;
                        buildUploadHeader(bodyBuffer, MonitorUploadSubType.kUploadClientType_TransBegin.value());
                        buildMonitorBeginData(bodyBuffer, info);
                    } else if (obj instanceof MonitorIMEnd) {
                        MonitorIMEnd info = (MonitorIMEnd) obj;
                        buildUploadHeader(bodyBuffer, MonitorUploadSubType.kUploadClientType_TransEnd.value());
                        buildMonitorEndData(bodyBuffer, info);
                    } else if (obj instanceof MonitorIMConn) {
                        MonitorIMConn info = (MonitorIMConn) obj;
                        buildUploadHeader(bodyBuffer, MonitorUploadSubType.kUploadClientType_Conn.value());
                        buildMonitorConnData(bodyBuffer, info);
                    } else if (obj instanceof MonitorIMMessage) {
                        MonitorIMMessage info = (MonitorIMMessage) obj;
                        buildUploadHeader(bodyBuffer, MonitorUploadSubType.kUploadClientType_Trace.value());
                        buildMonitorMessageData(bodyBuffer, info);
                    }
                }

                Header requestUploadPingHeader = mRequest.getHeader();
                // Length is set before encode() so that the encoded header carries it: the body
                // size plus 36. For example, a 100-byte body gives 136.
                requestUploadPingHeader.setLength((bodyBuffer.size() + 36));
                IMByteSendStream headerBuffer = requestUploadPingHeader.encode();
                // Capacity is exactly header plus body, and the header bytes are written ahead of
                // the body.
                IMByteSendStream buffer = new IMByteSendStream(
                        headerBuffer.size() + bodyBuffer.size());
                buffer.writeSendStream(headerBuffer);
                buffer.writeSendStream(bodyBuffer);
                return buffer;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Writes two shorts and two ints before each record body. The timestamp is wall-clock seconds:
     * 1700000000123 ms becomes 1700000000, with the int cast applied after the division.
     */
    public static void buildUploadHeader(IMByteSendStream bodyBuffer, short sub_type) {
        bodyBuffer.writeShort((short) 5);//cmd
        bodyBuffer.writeShort(sub_type);//subtype
        bodyBuffer.writeInt((int) (System.currentTimeMillis() / 1000));//timestamp
        bodyBuffer.writeInt(0);//extension
    }

    /**
     * Write order defines the record layout, so reordering these calls changes the bytes sent.
     * Each null string is replaced by an empty string before writeString, while int fields go out
     * as stored.
     */
    public static void buildMonitorPingData(IMByteSendStream bodyBuffer, PingData info) {
        bodyBuffer.writeString(info.device_id == null ? "" : info.device_id);//uuid
        bodyBuffer.writeString(info.product == null ? "" : info.product);//product
        bodyBuffer.writeString(info.system_version == null ? "" : info.system_version);//sys_version
        bodyBuffer.writeString(info.app_version == null ? "" : info.app_version);//app_version
        bodyBuffer.writeString(info.ping_uuid == null ? "" : info.ping_uuid);//task uuid
        bodyBuffer.writeInt(info.timestamp);//timestamp
        bodyBuffer.writeString(info.ping_type == null ? "" : info.ping_type);//ping_type
        bodyBuffer.writeInt(info.min); //minimum
        bodyBuffer.writeInt(info.avg); //average
        bodyBuffer.writeInt(info.max);//maximum
        bodyBuffer.writeInt(info.stddev);//std deviation
        bodyBuffer.writeInt(info.loss);//loss percentage
    }

    /**
     * Begin, end, connection and trace bodies all start with trans_id. Begin then adds device and
     * version strings, while end adds only a timestamp.
     */
    public static void buildMonitorBeginData(IMByteSendStream bodyBuffer, MonitorIMBegin info) {
        bodyBuffer.writeInt(info.trans_id);//transcation uniq
        bodyBuffer.writeString(info.device_id == null ? "" : info.device_id);//uuid
        bodyBuffer.writeString(info.product == null ? "" : info.product);//product
        bodyBuffer.writeString(info.system_version == null ? "" : info.system_version);//sys_version
        bodyBuffer.writeString(info.app_version == null ? "" : info.app_version);//app_version
        bodyBuffer.writeInt(info.timestamp);//timestamp
    }

    public static void buildMonitorEndData(IMByteSendStream bodyBuffer, MonitorIMEnd info) {
        bodyBuffer.writeInt(info.trans_id);//transcation uniq
        bodyBuffer.writeInt(info.timestamp);//timestamp
    }

    /**
     * Each of the four string fields falls back to an empty string when null, so writeString never
     * receives null here.
     */
    public static void buildMonitorConnData(IMByteSendStream bodyBuffer, MonitorIMConn info) {
        bodyBuffer.writeInt(info.trans_id);//transcation uniq
        bodyBuffer.writeString(info.network == null ? "" : info.network); //network
        bodyBuffer.writeString(info.im_server_ip == null ? "" : info.im_server_ip); //ip addrss
        bodyBuffer.writeString(info.im_server_port == null ? "" : info.im_server_port); //port
        bodyBuffer.writeInt(info.timestamp);/* 时间戳 */
        bodyBuffer.writeInt(info.duration); /* 耗时, 单位毫秒 */
        bodyBuffer.writeInt(info.conn_status); /* 0-连接失败 1-连接成功 */
        bodyBuffer.writeInt(info.error_code);
        bodyBuffer.writeString(info.diagnose_info == null ? "" : info.diagnose_info); /* PING\TRACEROUTE\PHONE网络诊断信息 */
    }

    /**
     * This body writes only ints and shorts and no strings, so every trace record has the same
     * size.
     */
    public static void buildMonitorMessageData(IMByteSendStream bodyBuffer, MonitorIMMessage info) {
        bodyBuffer.writeInt(info.trans_id);//transcation uniq
        bodyBuffer.writeInt(info.from_pdu_type);
        bodyBuffer.writeInt(info.to_pdu_type);
        bodyBuffer.writeShort(info.srv_number);
        bodyBuffer.writeShort(info.inner_srv_number);
        bodyBuffer.writeInt(info.srv_timetick);
        bodyBuffer.writeInt(info.timestamp);
        bodyBuffer.writeInt(info.duration);
    }
}
