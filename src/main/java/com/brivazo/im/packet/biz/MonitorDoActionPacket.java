package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Response;

/**
 * A monitoring order pushed by the server (9/6): a JSON text, e.g. {"ping_uuid": "..."} to start a ping.
 */
public class MonitorDoActionPacket extends Packet<MonitorDoActionPacket.MonitorDoActionResponse> {
    private static final int SID = 9;
    private static final int RES_CID = 6;

    public MonitorDoActionPacket() {
        mRequest = null;
        setNeedMonitor(false);
    }

    public static class MonitorDoActionResponse extends Response {
        @PacketSerialized(serialId = 1)
        private String result;

        public String getResult() {
            return result;
        }

        @Override
        public boolean isCorrectResponse(int sid, int cid) {
            return sid == SID && cid == RES_CID;
        }
    }
}
