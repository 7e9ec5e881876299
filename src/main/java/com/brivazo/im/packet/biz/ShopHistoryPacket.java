/*
 * Asks for a shop's message history and decodes the reply into a sorted set of messages. The
 * constructor stamps the caller's ShopHistoryRequest with service 4 and command 19. decode reads a
 * header and accepts only service 4, command 13. It then reads the user id, the shop id, a message
 * count and one record per message, checking each length against the bytes left. Each record
 * becomes a BaseMessage plus raw content, expanded by PacketContentAnalyse and merged into the
 * response's TreeSet. Any exception or leftover bytes clears mResponse and sets isLegalProtocol to
 * false.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.packet.PacketContentAnalyse;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.utils.CommonUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * Description: 请求店铺历史消息
 */
@PacketMode(debug = true)
public class ShopHistoryPacket extends Packet {

    private final static int SID = 4;
    private final static int REQ_CID = 19;
    private final static int RES_CID = 13;

    /**
     * Becomes the target of every decoded message whose sender is the logged-in user.
     */
    private String targetId = null;

    public ShopHistoryPacket(String targetUserId, ShopHistoryRequest request) {
        targetId = targetUserId;
        mRequest = request;
        // The header is built here, so the request is ready to send once the packet is
        // constructed.
        mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
    }

    @Override
    public void decode(IMByteRecStream buffer) {
        if (buffer == null)
            return;

        ShopHistoryResponse res;
        try {
            res = new ShopHistoryResponse();
            Header header = new Header();
            header.decode(buffer);
            res.setHeader(header);
            // On a service/command mismatch, decode returns with mResponse and isLegalProtocol
            // untouched and discards the half-filled res.
            if (header.getServiceId() != SID || header.getCommandId() != RES_CID) {
                return;
            }

            // userLen:4 user:userLen
            int userLen = checkLength(buffer, buffer.readInt());
            // userLen has already passed checkLength, so it lies between 0 and the remaining byte
            // count; a negative or oversized length throws and ends in the catch below.
            String userId = buffer.readString(userLen);
            res.setDisplayId(userId);

            // shopLen:4 shopId:shopLen
            int shopLen = checkLength(buffer, buffer.readInt());
            String shopId = buffer.readString(shopLen);
            res.setShopId(shopId);

            // msgCount:4
            int msgCount = checkLength(buffer, buffer.readInt());
            // Checking msgCount against the remaining bytes bounds the loop, since each record
            // needs at least 17 bytes (four 4-byte ints and one type byte).
            res.setMsgCount(msgCount);

            List<BaseMessage> infoList = new LinkedList<BaseMessage>();
            List<byte[]> contentList = new LinkedList<byte[]>();
            for (int i = 0; i < msgCount; i++) {
                BaseMessage info = new BaseMessage();
                int msg_from_user_id_len = checkLength(buffer, buffer.readInt());
                String msg_from_user_id = buffer.readString(msg_from_user_id_len);
                info.setMsgFromUserId(msg_from_user_id);
                // Needs a logged-in user: a message sent by that user is aimed at targetId, and
                // any other message is aimed at the logged-in user; a null login user throws into
                // the catch.
                if (msg_from_user_id.equals(DataModel.getInstance().getLoginUser()
                        .getUserId())) { // 表示自己的是发送消息
                    info.setTargetId(targetId);
                } else {// 别人发送的消息
                    info.setTargetId(DataModel.getInstance().getLoginUser().getUserId());
                }
                info.setMsgLoadState(2);
                int msg_create_time = buffer.readInt();
                info.setCreated(msg_create_time);
                byte msg_type = buffer.readByte();
                int msgType = CommonUtil.getUnsignedInt(msg_type);
                info.setMsgType(msgType);

                int msgId = buffer.readInt();
                info.setMsgId(msgId);
                int msg_content_len = checkLength(buffer, buffer.readInt());
                byte[] content = buffer.readBytes(msg_content_len);
                info.setShopID(shopId);
                // Prepending reverses wire order: records A, B, C end up stored as C, B, A.
                infoList.add(0, info);
                contentList.add(0, content);
            }

            // Taking from the front hands messages to PacketContentAnalyse in reverse wire order;
            // the final order is still set by the TreeSet's ordering of BaseMessage.
            for (int i = 0; i < msgCount; i++) {
                BaseMessage info = infoList.remove(0);
                byte[] content = contentList.remove(0);
                if (null != info) {
                    res.addMsg(new PacketContentAnalyse(info, content).getMsgList());
                }
            }
            // Leftover bytes mean the declared lengths did not cover the whole payload, so the
            // already-set response is withdrawn and the packet marked illegal.
            mResponse = res;
            if (buffer.available() > 0) {
                isLegalProtocol = false;
                mResponse = null;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mResponse = null;
            isLegalProtocol = false;
            return;
        }
    }

    /**
     * Returns len unchanged when 0 <= len <= available(); with 10 bytes left, 10 passes and 11 or
     * -1 throws IllegalArgumentException.
     */
    private static int checkLength(IMByteRecStream buffer, int len) throws Exception {
        if (len < 0 || len > buffer.available()) {
            throw new IllegalArgumentException("invalid length: " + len);
        }
        return len;
    }

    /**
     * msgList is a TreeSet, so messages are kept sorted by BaseMessage's ordering and any two that
     * compare equal collapse into one.
     */
    public static class ShopHistoryResponse extends Response {
        private String shopId;
        private String displayId;
        private int msgCount;
        private TreeSet<BaseMessage> msgList;

        public ShopHistoryResponse() {
            msgList = new TreeSet<BaseMessage>();
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getDisplayId() {
            return displayId;
        }

        public void setDisplayId(String displayId) {
            this.displayId = displayId;
        }

        public int getMsgCount() {
            return msgCount;
        }

        public void setMsgCount(int msgCount) {
            this.msgCount = msgCount;
        }

        /**
         * Merges one record's expanded messages into the running set, so repeats across records
         * are dropped.
         */
        public void addMsg(TreeSet<BaseMessage> list) {
            msgList.addAll(list);
        }

        public TreeSet<BaseMessage> getMsgList() {
            return msgList;
        }

        public void setMsgList(TreeSet<BaseMessage> msgList) {
            this.msgList = msgList;
        }
    }

    /**
     * Fields are tagged with serialId 1 to 5; unless the caller changes them, msgId is 0, size 15
     * and direction 2.
     */
    public static class ShopHistoryRequest extends Request {
        @PacketSerialized(serialId = 1)
        private String displayId = null;

        @PacketSerialized(serialId = 2)
        private String targetShopId = null;

        @PacketSerialized(serialId = 3)
        private int msgId = 0;

        @PacketSerialized(serialId = 4)
        private int size = 15;

        @PacketSerialized(serialId = 5)
        private int direction = 2;

        public String getDisplayId() {
            return displayId;
        }

        public void setDisplayId(String displayId) {
            this.displayId = displayId;
        }

        public String getTargetShopId() {
            return targetShopId;
        }

        public void setTargetShopId(String targetShopId) {
            this.targetShopId = targetShopId;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }
    }
}
