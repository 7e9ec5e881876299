/*
 * Sends a read acknowledgement naming a sender id, with header service 4, command 3 and monitoring
 * off. The annotation turns decoding off and decode() is overridden to do nothing, so no reply is
 * parsed.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;

@PacketMode(debug = true, openDecode = false)
public class ReadMsgACK extends Packet {
	private static final int SID = 4;
	private static final int REQ_CID = 3;

	public ReadMsgACK(String _from_id) {
		mRequest = new ConfirmUnReadMsgInfoRequest(_from_id);
		mRequest.buildHeader(SID, REQ_CID);
		setNeedMonitor(false);
	}

	public static class ConfirmUnReadMagInfoResponse extends Response {

	}

	/**
	 * from_id is the only serialized field, tagged serialId 1; the constructor stores its argument
	 * as given, including null.
	 */
	public static class ConfirmUnReadMsgInfoRequest extends Request {
		@PacketSerialized(serialId = 1)
		private String from_id;

		public ConfirmUnReadMsgInfoRequest(String _from_id) {
			this.from_id = _from_id;
		}

		public String getFrom_id() {
			return from_id;
		}

		public void setFrom_id(String from_id) {
			this.from_id = from_id;
		}
	}

	@Override
	public void decode(IMByteRecStream buffer) {

	}

}
