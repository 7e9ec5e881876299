/*
 * Sends a shop read acknowledgement carrying a shop id and a source type, with monitoring off and
 * a decode() that does nothing. Unlike the other packets here, the request builds its own header
 * in its constructor: version 128, flag 0, service 4, command 14 and a fresh sequence number. The
 * packet only stores that request.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.utils.SequenceNumberMaker;

@PacketMode(debug = true, openDecode = false)
public class ReadShopMsgACK extends Packet<ReadShopMsgACK.ConfirmUnReadMsgInfoPacketForShopResponse> {

	public ReadShopMsgACK(ConfirmUnReadMsgInfoPacketForShopRequest packetReq) {
		mRequest = packetReq;
		setNeedMonitor(false);
	}

	public static class ConfirmUnReadMsgInfoPacketForShopResponse extends Response {

	}

	public static class ConfirmUnReadMsgInfoPacketForShopRequest extends Request {
		@PacketSerialized(serialId = 1)
		private String from_id;

		@PacketSerialized(serialId = 2)
		private int sourceType;

		public ConfirmUnReadMsgInfoPacketForShopRequest(String shopId, int sourceType) {
			this.from_id = shopId;
			this.sourceType = sourceType;

			Header confirmUnReadMsgInfoHeader = new Header();

			confirmUnReadMsgInfoHeader.setVersion((short) 128);
			confirmUnReadMsgInfoHeader.setFlag((short) 0);
			confirmUnReadMsgInfoHeader.setServiceId(4);
			confirmUnReadMsgInfoHeader.setCommandId(14);
			// Each request takes a new number from the shared SequenceNumberMaker when it is
			// constructed.
			short seqNo = SequenceNumberMaker.getInstance().make();
			confirmUnReadMsgInfoHeader.setSeqNO(seqNo);
			// Computed as 4 + the id's char count + 4, then 36 is added: shopId "abc" gives 11 and
			// a header length of 47. A null shopId throws here, and later setter calls do not
			// recompute this length.
			int contentLength = 4 + from_id.length() + 4;
			confirmUnReadMsgInfoHeader.setLength(contentLength + 36);

			setHeader(confirmUnReadMsgInfoHeader);
		}

		public int getSourceType() {
			return sourceType;
		}

		public void setSourceType(int sourceType) {
			this.sourceType = sourceType;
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
