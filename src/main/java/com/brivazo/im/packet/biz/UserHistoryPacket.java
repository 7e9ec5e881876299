/*
 * Fetches the message history between the logged-in user and one other user and decodes it like
 * the shop variant, but with no shop id in the payload. The constructor builds a HistoryRequest
 * tagged service 4, command 18, and decode accepts only service 4, command 11. The reply holds the
 * other user's id, a message count and per-message records, each length checked against the
 * remaining bytes. Records are expanded through PacketContentAnalyse into the response's TreeSet.
 * Exceptions or trailing bytes null mResponse and set isLegalProtocol to false.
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
 * Description: user之间的消息历史记录
 */
@PacketMode(debug = true)
public class UserHistoryPacket extends Packet {

    private final static int SID = 4;
    private final static int REQ_CID = 18;
    private final static int RES_CID = 11;

    /**
     * HistoryRequest is a non-static inner class, so it is created here against this packet
     * instance; all four arguments replace its defaults.
     */
    public UserHistoryPacket(int direction, String targetUserId, int msgId, int count) {
        mRequest = new HistoryRequest(direction, targetUserId, msgId, count);
        mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
    }

    @Override
    public void decode(IMByteRecStream buffer) {
        if (buffer == null)
            return;
        HistoryResponse res;
        try {
            res = new HistoryResponse();
            Header header = new Header();
            header.decode(buffer);
            res.setHeader(header);
            // A mismatched header leaves mResponse and isLegalProtocol as they were and discards
            // res.
            if (header.getServiceId() != SID || header.getCommandId() != RES_CID) {
                return;
            }

            // userLen:4 user:userLen
            int userLen = checkLength(buffer, buffer.readInt());
            String otherId = buffer.readString(userLen);
            res.setOtherUserId(otherId);

            // msgCount:4
            int msgCount = checkLength(buffer, buffer.readInt());
            res.setMsgCount(msgCount);
            List<BaseMessage> infoList = new LinkedList<BaseMessage>();
            List<byte[]> contentList = new LinkedList<byte[]>();

            for (int i = 0; i < msgCount; i++) {
                BaseMessage info = new BaseMessage();

                int msgFromIdLen = checkLength(buffer, buffer.readInt());
                String msgFromId = buffer.readString(msgFromIdLen);
                info.setMsgFromUserId(msgFromId);
                // A message from the other user is aimed at the logged-in user; any other sender,
                // including the logged-in user, gets otherId as target, so the login user is read
                // only for incoming messages.
                if (otherId.equals(msgFromId)) {
                    info.setTargetId(DataModel.getInstance().getLoginUser().getUserId());
                } else {
                    info.setTargetId(otherId);
                }
                info.setMsgLoadState(2);
                int created = buffer.readInt();
                info.setCreated(created);
                byte msgType = buffer.readByte();
                int msgShowType = CommonUtil.getUnsignedInt(msgType);
                info.setMsgType(msgShowType);
                int nMsgID = buffer.readInt();
                info.setMsgId(nMsgID);
                int msgLen = checkLength(buffer, buffer.readInt());
                byte[] content = buffer.readBytes(msgLen);
                // Prepending stores the records in reverse wire order, and the loop below pops
                // them from the front.
                infoList.add(0, info);
                contentList.add(0, content);
            }

            for (int i = 0; i < msgCount; i++) {
                BaseMessage info = infoList.remove(0);
                byte[] content = contentList.remove(0);
                if (null != info) {
                    res.addMsg(new PacketContentAnalyse(info, content).getMsgList());
                }
            }

            mResponse = res;
            // Bytes left after the last record mean the lengths did not account for the whole
            // payload, so the response set just above is withdrawn.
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
     * Passes len through only when it is between 0 and available() inclusive; otherwise it throws,
     * and decode's catch handles it.
     */
    private static int checkLength(IMByteRecStream buffer, int len) throws Exception {
        if (len < 0 || len > buffer.available()) {
            throw new IllegalArgumentException("invalid length: " + len);
        }
        return len;
    }

    /**
     * Serial ids 1 to 4 tag userId, msgId, size and direction; being an inner class, it needs an
     * enclosing UserHistoryPacket.
     */
    public class HistoryRequest extends Request {
        @PacketSerialized(serialId = 1)
        private String userId = null;

        @PacketSerialized(serialId = 2)
        private int msgId = 0;

        @PacketSerialized(serialId = 3)
        private int size = 15;

        @PacketSerialized(serialId = 4)
        private int direction = 2;

        public HistoryRequest(int direction, String targetUserId, int msgId, int count) {
            this.direction = direction;
            this.userId = targetUserId;
            this.msgId = msgId;
            this.size = count;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }
    }

    /**
     * Inner class holding the decoded peer id, the count and a TreeSet in which messages that
     * compare equal are merged.
     */
    public class HistoryResponse extends Response {
        private String otherUserId;
        private int msgCount;
        private TreeSet<BaseMessage> msgList;

        public HistoryResponse() {
            msgList = new TreeSet<BaseMessage>();
        }

        public String getOtherUserId() {
            return otherUserId;
        }

        public void setOtherUserId(String otherUserId) {
            this.otherUserId = otherUserId;
        }

        public int getMsgCount() {
            return msgCount;
        }

        public void setMsgCount(int msgCount) {
            this.msgCount = msgCount;
        }

        public TreeSet<BaseMessage> getMsgList() {
            return msgList;
        }

        public void addMsg(TreeSet<BaseMessage> list) {
            msgList.addAll(list);
        }

        public void setMsgList(TreeSet<BaseMessage> msgList) {
            this.msgList = msgList;
        }

        /**
         * Accepts only the same service 4, command 11 pair that decode checks.
         */
        @Override
        public boolean isCorrectResponse(int sid, int cid) {
            return sid == SID && cid == RES_CID;
        }
    }
}
