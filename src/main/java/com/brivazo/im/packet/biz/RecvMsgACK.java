/*
 * Builds an outgoing acknowledgement for a received message, made of a sequence number and a
 * sender id, sent with service 4, command 2. decode is empty, so this packet never produces a
 * response, and monitoring is switched off.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;

/**
 * Sends an acknowledgement for a received message, made of its sequence number and sender id.
 */
@PacketMode(debug = true)
public class RecvMsgACK extends Packet<RecvMsgACK.ConfirmRecvMsgResponse> {
	public RecvMsgACK(int _seq_no, String _from_id) {

		mRequest = new ConfirmRecvMsgRequest(_seq_no, _from_id);
		// Service 4 is the same default service id that RecvMessagePacket checks; command 2 marks
		// the acknowledgement.
		mRequest.buildHeader(4, 2);
		setNeedMonitor(false);
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		/**
		 * 被动接收
		 */
	}

	public static class ConfirmRecvMsgResponse extends Response {
	}

	public static class ConfirmRecvMsgRequest extends Request {
		/**
		 * The serialId values 1 and 2 mark seq_no and from_id for the annotation-driven request
		 * serializer.
		 */
		@PacketSerialized(serialId = 1)
		private int seq_no;

		@PacketSerialized(serialId = 2)
		private String from_id;

		public ConfirmRecvMsgRequest(int _seq_no, String _from_id) {
			this.seq_no = _seq_no;
			this.from_id = _from_id;

		}

		public int getSeq_no() {
			return seq_no;
		}

		public void setSeq_no(int seq_no) {
			this.seq_no = seq_no;
		}

		public String getFrom_id() {
			return from_id;
		}

		public void setFrom_id(String from_id) {
			this.from_id = from_id;
		}

	}
}
