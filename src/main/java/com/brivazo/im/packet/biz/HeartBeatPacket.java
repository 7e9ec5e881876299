/*
 * Sends a bodiless heartbeat under service 7, command 1, with monitoring chosen by the caller. The
 * reply is matched on the same service and command ids as the request, not on a separate reply
 * command.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;

@PacketMode(debug = true, openEncode = false)
public class HeartBeatPacket extends Packet<HeartBeatPacket.HeartBeatResponse> {
	private static final int SID = 7;
	private static final int REQ_CID = 1;

	public HeartBeatPacket(boolean needMonitor){
		mRequest = new HeartBeatRequest();
		mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(needMonitor);
	}

	/**
	 * request (心跳包没有body)
	 */
	public static class HeartBeatRequest extends Request {
	}

	/**
	 * response (心跳包没有body)
	 */
	public static class HeartBeatResponse extends Response {
		@Override
		public boolean isCorrectResponse(int sid, int cid) {
			if (sid == SID && cid == REQ_CID) {
				return true;
			}
			return false;
		}
	}
}
