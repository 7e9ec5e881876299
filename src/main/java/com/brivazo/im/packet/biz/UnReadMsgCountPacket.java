package com.brivazo.im.packet.biz;

import com.brivazo.im.entity.UnReadMsgCountInfo;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;

import java.util.ArrayList;

/**
 * Asks how many messages wait for the user, by sender (4/6, no body); the reply (4/7) is a list of
 * (sender id, count).
 */
@PacketMode(openEncode = false)
public class UnReadMsgCountPacket extends Packet<UnReadMsgCountPacket.UnReadMsgCountResponse> {
    private static final int SID = 4;
    private static final int REQ_CID = 6;
    private static final int RES_CID = 7;

    public UnReadMsgCountPacket() {
        mRequest = new Request();
        mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
    }

    public static class UnReadMsgCountResponse extends Response {
        @PacketSerialized(serialId = 1, isCollect = true, argumentType = UnReadMsgCountInfo.class)
        private ArrayList<UnReadMsgCountInfo> unReadMsgCountList = new ArrayList<UnReadMsgCountInfo>();

        public ArrayList<UnReadMsgCountInfo> getUnReadMsgCountList() {
            return unReadMsgCountList;
        }

        @Override
        public boolean isCorrectResponse(int sid, int cid) {
            return sid == SID && cid == RES_CID;
        }
    }
}
