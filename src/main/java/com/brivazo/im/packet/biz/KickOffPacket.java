/*
 * Receives a kick-off notice under service 2, command 7 holding a tagged user id (tag 1) and
 * reason (tag 2). The packet has no request, is not monitored, and encode returns null, so it
 * never produces an outgoing stream.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteSendStream;

@PacketMode(debug = true)
public class KickOffPacket extends Packet<KickOffPacket.KickOffNotify> {
	private static final int SID = 2;
	private static final int RES_CID = 7;
	
	public KickOffPacket() {
		mRequest = null;
		setNeedMonitor(false);
	}
	
	/**
	 * Empty request type that the constructor does not instantiate.
	 */
	public static class KickOffRequest extends Request { }
	
	public static class KickOffNotify extends Response { 
		
		@PacketSerialized(serialId = 1)
		private String user_id;
		@PacketSerialized(serialId = 2)
		private int reason;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public int getReason() {
			return reason;
		}

		public void setReason(int reason) {
			this.reason = reason;
		}
		
		@Override
		public boolean isCorrectResponse(int sid, int cid) {
			if (sid == SID && cid == RES_CID) {
				return true;
			}
			return false;
		}
	}
	
	@Override
	public IMByteSendStream encode() {
		return null;
	}
}
