/*
 * Numeric ids of the IM protocol. SID gives the service ids, and each CID class lists the command
 * ids inside one service, mostly as request and response pairs. Command ids restart in each class,
 * so only the service id and command id together fix a command. For example, 0x11 is both
 * CID_MSG_BATCH_UNREAD_INFO_RESP and CID_BUDDY_USERS_INFO_EXT_REQ. Header values, a success code,
 * contact types and forbidden-list types follow the nested classes.
 */
package com.brivazo.im.config;

public class ProtocolConstant {
    /**
     * The ids are request 1, response 2 and notify 3.
     */
    public static final class CID_CINFO {
        public static final int CID_CINFO_CNT_REQ = 1;
        public static final int CID_CINFO_CNT_RESP = 2;
        public static final int CID_CINFO_CNT_NOTIFY = 3;
    }

    /**
     * Most message responses are the request plus one (6/7, 8/9, 0x10/0x11), but history responses
     * 0xB and 0xD do not sit next to the history requests 0x12 and 0x13.
     */
    public static final class CID_MSG {
        public static final int CID_MSG_DATA = 1;//消息发送
        public static final int CID_MSG_DATA_ACK = 2;//消息发送ack
        public static final int CID_MSG_HISTORY_MSG_RESP = 0xB;
        public static final int CID_MSG_SHOP_HISTORY_MSG_RESP = 0xD;
        public static final int CID_MSG_NEW_HISTORY_MSG_REQ = 0x12;
        public static final int CID_MSG_NEW_SHOP_HISTORY_MSG_REQ = 0x13;
        /**
         * Read acks come as 3 and the shop variant 0xE.
         */
        public static final int CID_MSG_READ_ACK = 3; //消息已读确认
        public static final int CID_MSG_SHOP_READ_ACK = 0xE;
        public static final int CID_MSG_TIME_REQ = 4; //信息时标(最近联系人和时间)
        public static final int CID_MSG_TIME_RESP = 5;
        public static final int CID_MSG_UNREAD_CNT_REQ = 6; //未读信息计数
        public static final int CID_MSG_UNREAD_CNT_RESP = 7;
        public static final int CID_MSG_UNREAD_MSG_REQ = 8;//未读信息获取
        public static final int CID_MSG_UNREAD_MSG_RESP = 9;

        /**
         * 批量会话获取未读消息数量
         */
        public static final int CID_MSG_BATCH_UNREAD_INFO_REQ = 0x10;
        public static final int CID_MSG_BATCH_UNREAD_INFO_RESP = 0x11;

        public static final int CID_MSG_P2P_CMD = 0xF;
    }

    /**
     * Buddy ids in this class skip 1 to 6, 9 to 0x10 and 0x15 to 0x18, and pairs again run request
     * then request plus one, such as 0x1F/0x20.
     */
    public static final class CID_BUDDY {

        public static final int CID_BUDDY_USERS_INFO_EXT_REQ = 0x11;
        public static final int CID_BUDDY_USERS_INFO_EXT_RESP = 0x12;
        public static final int CID_BUDDY_REMOVE_RECENT_CONTACT_REQ = 0x13; //删除最近联系列表中某个会话
        public static final int CID_BUDDY_REMOVE_RECENT_CONTACT_RESP = 0x14;
        public static final int CID_BUDDY_SERVICE_REQ = 7; //配置客事信息列表
        public static final int CID_BUDDY_SERVICE_RESP = 8;

        public static final int CID_BUDDY_RECENT_CONTACT_4_MGJ_REQ = 0x19;

        public static final int CID_BUDDY_RECENT_CONTACT_4_MGJ_RESP = 0x1A;
        public static final int CID_BUDDY_FORBIDDEN_LIST_REQ = 0x1B;
        public static final int CID_BUDDY_FORBIDDEN_LIST_RESP = 0x1C;
        public static final int CID_BUDDY_MODIFY_FORBIDDEN_REQ = 0x1D;
        public static final int CID_BUDDY_MODIFY_FORBIDDEN_RESP = 0x1E;


        public static final int CID_BUDDY_GET_SHOPID_BY_USERID_REQ = 0x1F;
        public static final int CID_BUDDY_GET_SHOPID_BY_USERID_RESP = 0x20;

        public static final int CID_BUDDY_GET_USERID_BY_SHOPID_REQ = 0x21;
        public static final int CID_BUDDY_GET_USERID_BY_SHOPID_RESP = 0x22;

        public static final int CID_BUDDY_USERS_INTRODUCE_REQ = 0x23;
        public static final int CID_BUDDY_USERS_INTRODUCE_RESP = 0x24;
    }

    public static final class CID_MONITOR {
        public static final int CID_MONITOR_UPLOAD_DATA = 0x3;
        public static final int CID_MONITOR_DO_ACTION = 0x6;
    }

    public static final class CID_GENERAL {
        public static final int CID_HEART_BEAT = 0x1;
    }

    /**
     * Service ids run from 1 to 0xA with 5 absent, and SID_MSG is 4, so the CID_MSG commands
     * belong under service 4.
     */
    public static final class SID {
        public static final int SID_SERVER = 0x1;
        public static final int SID_LOGIN = 0x2;
        public static final int SID_BUDDY = 0x3;
        public static final int SID_MSG = 0x4;
        public static final int SID_CINFO = 0x6;
        public static final int SID_GENERAL = 0x7;
        public static final int SID_STATUS = 0x8;
        public static final int SID_MONITOR = 0x9;
        public static final int SID_IPSERVICE = 0xA;
    }

    /**
     * Login commands pair as 1/2, 3/4 and 5/6, and the kick id 7 has no response listed.
     */
    public static final class CID_LOGIN {
        public static final int CID_LOGIN_ACCESS_SERV_REQ = 0x1;
        public static final int CID_LOGIN_ACCESS_SERV_RESP = 0x2;

        public static final int CID_LOGIN_USER_LOGIN_REQ = 0x3;
        public static final int CID_LOGIN_USER_LOGIN_RESP = 0x4;
        public static final int CID_LOGIN_USER_LOGOUT_REQ = 0x5;
        public static final int CID_LOGIN_USER_LOGOUT_RESP = 0x6;

        public static final int CID_LOGIN_KICK_USER = 0x7;
    }

    public static final int CLIENT_TYPE = 0x4;
    public static final int PROTOCOL_VERSION = 0x80;
    public static final int PROTOCOL_RESERVED = 0x00;
    public static final char PROTOCOL_ERROR = 0x30;
    public static final int PROTOCOL_FLAG = 0x00;
    /**
     * 0x24 is 36 in decimal.
     */
    public static final int PROTOCOL_HEADER_LENGTH = 0x24;
    public static final int BRIVAZO_SITE = 0x8;
    public static final int MAX_ID = -1;

    /**
     * These two are static but not final, so a read sees the last assigned value, and they cannot
     * label switch cases.
     */
    public static int PRO_CONTACT_TYPE_USER = 0x0;
    public static int PRO_CONTACT_TYPE_GROUP = 0x1;
    /**
     * Zero marks success.
     */
    public static final int RES_RESULT_SUCCESS = 0x00;

    public static final boolean PACKET_DEBUG_STATUS = false;

    /**
     * 禁止用户列表的类型
     */
    public static final int FORBIDDEN_TYPE_ADD = 0;
    /**
     * Add is 0 and cancel is 1, and FORBIDDEN_LIST_TYPE is also 0, so the number alone does not
     * tell a list type from an add.
     */
    public static final int FORBIDDEN_TYPE_CANCEL = 1;
    public static final int FORBIDDEN_LIST_TYPE = 0;

    /**
     * Group notify is 0 and disnotify is 1, the same numbers as add and cancel above.
     */
    public static final int FORBIDDEN_TYPE_GROUP_NOTIFY = 0;
    public static final int FORBIDDEN_TYPE_GROUP_DISNOTIFY = 1;
    /***如果删除这个用户的类型为0，那么这个用户再有消息发过来时，不建立联系**/
    public static final int FORBIDDEN_DELETE_TARGET_USER_TYPE_COMMON = 0;
    /***如果删除这个用户的类型为1，那么这个用户再有消息发过来时，仍然建立联系**/
    public static final int FORBIDDEN_DELETE_TARGET_USER_TYPE_SHOP = 1;
}
