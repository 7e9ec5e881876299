package com.brivazo.im.packet.biz;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.packet.PacketContentAnalyse;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.utils.CommonUtil;

import java.util.TreeSet;

/**
 * Fetches the messages waiting from one sender (4/8 with the sender id). The reply (4/9) has the history layout:
 * sender id, count, then each message's sender, time, type, id and content.
 */
public class UnReadMsgInfoPacket extends Packet<UnReadMsgInfoPacket.UnReadMsgInfoResponse> {
    private static final int SID = 4;
    private static final int REQ_CID = 8;
    private static final int RES_CID = 9;

    public UnReadMsgInfoPacket(String fromId) {
        mRequest = new UnReadMsgInfoRequest(fromId);
        mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
    }

    @Override
    public void decode(IMByteRecStream buffer) {
        try {
            Header header = new Header();
            header.decode(buffer);
            if (header.getServiceId() != SID || header.getCommandId() != RES_CID) {
                return;
            }
            UnReadMsgInfoResponse res = new UnReadMsgInfoResponse();
            res.setHeader(header);
            String otherId = buffer.readString(buffer.readInt());
            int count = buffer.readInt();
            for (int i = 0; i < count; i++) {
                BaseMessage info = new BaseMessage();
                String fromId = buffer.readString(buffer.readInt());
                info.setMsgFromUserId(fromId);
                info.setTargetId(otherId != null && otherId.equals(fromId)
                        ? DataModel.getInstance().getLoginUser().getUserId() : otherId);
                info.setCreated(buffer.readInt());
                info.setMsgType(CommonUtil.getUnsignedInt(buffer.readByte()));
                info.setMsgId(buffer.readInt());
                int len = buffer.readInt();
                byte[] content = len > 0 ? buffer.readBytes(len) : new byte[0];
                res.unReadMsgInfoList.addAll(new PacketContentAnalyse(info, content).getMsgList());
            }
            if (buffer.available() > 0) {
                isLegalProtocol = false;
                return;
            }
            mResponse = res;
        } catch (Exception e) {
            e.printStackTrace();
            isLegalProtocol = false;
        }
    }

    public static class UnReadMsgInfoRequest extends Request {
        @PacketSerialized(serialId = 1)
        private String from_id;

        public UnReadMsgInfoRequest(String fromId) {
            from_id = fromId;
        }
    }

    public static class UnReadMsgInfoResponse extends Response {
        private final TreeSet<BaseMessage> unReadMsgInfoList = new TreeSet<BaseMessage>();

        public TreeSet<BaseMessage> getUnReadMsgInfoList() {
            return unReadMsgInfoList;
        }

        @Override
        public boolean isCorrectResponse(int sid, int cid) {
            return sid == SID && cid == RES_CID;
        }
    }
}
