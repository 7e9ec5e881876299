/*
 * Builds and encodes an outgoing chat message. The constructor writes the service and command ids
 * into static fields shared by every instance and by SendMessageAckResponse.isCorrectResponse.
 * encode writes the body in the same field order that RecvMessagePacket.decode reads. It then sets
 * the header length from the body size and concatenates header and body. A null message, null
 * content bytes or any exception makes encode return null.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteSendStream;

/**
 * 发消息包
 */

@PacketMode(debug = true)
public class SendMessagePacket extends Packet<SendMessagePacket.SendMessageAckResponse> {
	/**
	 * These are static, so each constructor call overwrites them for all instances, and ack
	 * matching uses whichever ids were set last.
	 */
	private static int SID = 4;
	private static int REQ_CID = 1;
	private static int RES_CID = 2;

	public SendMessagePacket(BaseMessage msgInfo, int sid, int reqCid,
			int resCid) {
		SID = sid;
		REQ_CID = reqCid;
		RES_CID = resCid;
		mRequest = new SendMessageRequest(msgInfo);
		mRequest.buildHeader(SID, REQ_CID);
		// The header sequence number is the same message id that encode later writes into the
		// body.
		mRequest.getHeader().setSeqNO(msgInfo.getMsgId());
		setNeedMonitor(true);

	}

	@Override
	public IMByteSendStream encode() {
		IMByteSendStream stream = null;

		try {
			/**
			 * Build the body data
			 */
			IMByteSendStream bodyBuffer = new IMByteSendStream();
			// The cast relies on the constructor having stored a SendMessageRequest in mRequest.
			BaseMessage info = ((SendMessageRequest) mRequest).getMsgInfo();

			if (info == null) {
				return null;
			}
			// message create time
			bodyBuffer.writeInt((int) info.getCreated());
			// message id
			bodyBuffer.writeInt(info.getMsgId());
			// message sender id
			bodyBuffer.writeString(info.getMsgFromUserId());
			// message receiver id
			bodyBuffer.writeString(info.getTargetId());
			// get user Info
			BaseUser user = DataModel.getInstance().getLoginUser();
			// message from user name
			bodyBuffer.writeString(user.getName());
			// message property
			short msgProperty = 0x04;
			// The property field is always the constant 0x04, whatever the message.
			bodyBuffer.writeShort(msgProperty);
			// msgType
			bodyBuffer.writeByte(info.getMsgType());
			// msgRenderType
			bodyBuffer.writeByte(info.getMsgRenderType());

			// The content source is chosen by message type, and any other type sends an empty
			// body.
			byte[] bytes;
			// types 1, 3 and 5 carry text content, type 100 carries audio
			if (info.getMsgType() == 1
					|| info.getMsgType() == 3
					|| info.getMsgType() == 5) {
				// getBytes() uses the platform default charset; a null text content throws here
				// and encode returns null through the catch.
				bytes = info.getMsgContent().getBytes();

			} else if (info.getMsgType() == 100) {

				bytes = info.getAudioContent();

			} else {
				// For other types the content length is written as 0 and no content bytes follow.
				bytes = "".getBytes();
			}
			// A type 100 message with no audio bytes aborts encoding instead of sending an empty
			// payload.
			if (bytes == null) {
				return null;
			}
			// message content length
			int contentLength = bytes.length;
			bodyBuffer.writeInt(contentLength);
			// message content
			bodyBuffer.writeBytes(bytes);

			// The length includes the header itself; for example, a 60-byte body gives a length of
			// 96.
			Header RequestSendMessageHeader = mRequest.getHeader();
			// 36 is the header length
			RequestSendMessageHeader.setLength(36
					+ bodyBuffer.size());
			IMByteSendStream headerBuffer = RequestSendMessageHeader.encode();

			// The stream is allocated with exactly header plus body size, and the header must be
			// written before the body.
			stream = new IMByteSendStream(headerBuffer.size()
					+ bodyBuffer.size());
			stream.writeSendStream(headerBuffer);
			stream.writeSendStream(bodyBuffer);
			return stream;

		} catch (Exception e) {
			// Any exception, such as a null login user or null text content, results in no stream
			// being sent.
			e.printStackTrace();
			stream = null;
		}

		return stream;
	}

	public static class SendMessageAckResponse extends Response {
		@PacketSerialized(serialId = 2)
		private int msgId;

		@PacketSerialized(serialId = 1)
		private String toId;
		@PacketSerialized(serialId = 3)
		private int serverTime;

		public int getMsgId() {
			return msgId;
		}

		public void setMsgId(int msgId) {
			this.msgId = msgId;
		}

		public String getToId() {
			return toId;
		}

		public void setToId(String toId) {
			this.toId = toId;
		}

		public int getServerTime() {
			return serverTime;
		}

		public void setServerTime(int serverTime) {
			this.serverTime = serverTime;
		}

		@Override
		public boolean isCorrectResponse(int sid, int cid) {
			// The check uses the static ids, so it reflects the most recently constructed
			// SendMessagePacket.
			if (sid == SID && cid == RES_CID)
				return true;
			else
				return false;
		}
	}

	public static class SendMessageRequest extends Request {
		/**
		 * Holds the message that encode reads; it can be replaced through setMsgInfo before
		 * encoding.
		 */
		private BaseMessage MsgInfo;

		public SendMessageRequest(BaseMessage msgInfo) {
			MsgInfo = msgInfo;
		}

		public BaseMessage getMsgInfo() {
			return MsgInfo;
		}

		public void setMsgInfo(BaseMessage msgInfo) {
			MsgInfo = msgInfo;
		}

	}
}
