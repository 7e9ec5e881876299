/*
 * Decodes a received chat message packet; it has no encoder. decode first reads a Header, then
 * checks its service and command ids against the values passed to the constructor. On a match it
 * reads the body fields in a fixed order into a BaseMessage, and wraps that message with the raw
 * content bytes in a PacketContentAnalyse held by RecvMesageResponse. If bytes are left over or
 * any read throws, mResponse is cleared and isLegalProtocol is set to false.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.packet.PacketContentAnalyse;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.packet.codec.IMByteSendStream;
import com.brivazo.im.utils.CommonUtil;

@PacketMode(debug = true)
public class RecvMessagePacket extends Packet {
	/**
	 * Both defaults are always overwritten by the constructor; decode compares the decoded header
	 * against these two fields.
	 */
	private int SID = 4;
	private int RES_CID = 1;

	public RecvMessagePacket(int sid, int cmdId) {
		this.SID = sid;
		this.RES_CID = cmdId;
		mRequest = new RecvMessageRequest();
		setNeedMonitor(false);
	}

	@Override
	public IMByteSendStream encode() {
		return null;
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer != null) {
			// Declared outside the try, but only mResponse carries the result out of decode.
			RecvMesageResponse res = null;
			try {
				res = new RecvMesageResponse();
				Header ResponseRecvMesageHeader = new Header();
				ResponseRecvMesageHeader.decode(buffer);
				res.setHeader(ResponseRecvMesageHeader);

				// If either id differs, decode leaves mResponse unchanged and skips the body.
				if (ResponseRecvMesageHeader.getServiceId() == SID
						&& ResponseRecvMesageHeader.getCommandId() == RES_CID) {
					BaseMessage msgInfo = new BaseMessage();
					// The body must be read in exactly the order the sender writes it, which is
					// the order SendMessagePacket.encode uses; each string is preceded by its int
					// length.
					int createTime = buffer.readInt();
					int msgReqNo = buffer.readInt();

					int fromIdLen = buffer.readInt();
					String fromId = buffer.readString(fromIdLen);

					int targetIdLen = buffer.readInt();
					String targetId = buffer.readString(targetIdLen);

					int pushIdLen = buffer.readInt();
					// The sender name is read only to move the stream past it; it is never stored
					// in msgInfo.
					String pushName = buffer.readString(pushIdLen);

					// msgProperty is read to keep the stream position aligned but is never used.
					short msgProperty = buffer.readShort();
					byte msg_type = buffer.readByte();
					// The type byte is passed through CommonUtil.getUnsignedInt before it is
					// stored as an int.
					int msgType = CommonUtil.getUnsignedInt(msg_type);
					byte msgRenderType = buffer.readByte();

					int msgLen = buffer.readInt();
					byte byteContent[] = buffer.readBytes(msgLen);

					msgInfo.setMsgId(msgReqNo);
					msgInfo.setMsgFromUserId(fromId);
					msgInfo.setTargetId(targetId);
					msgInfo.setCreated(createTime);
					msgInfo.setMsgType(msgType);
					msgInfo.setMsgRenderType(msgRenderType);

					PacketContentAnalyse packetContentAnalyse = new PacketContentAnalyse(
							msgInfo, byteContent);

					res.setMsgSpliteResult(packetContentAnalyse);

					mResponse = res;

					// Any unread bytes mean the body did not match the expected layout, so the
					// response already assigned is discarded.
					if (buffer.available() > 0) {
						isLegalProtocol = false;
						mResponse = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				mResponse = null;
				isLegalProtocol = false;
			}
		}
	}

	public static class RecvMesageResponse extends Response {
		private PacketContentAnalyse packetContentAnalyse;

		public PacketContentAnalyse getMsgSpliteResult() {
			return packetContentAnalyse;
		}

		public void setMsgSpliteResult(PacketContentAnalyse msgSpliteResult) {
			this.packetContentAnalyse = msgSpliteResult;
		}
	}

	public static class RecvMessageRequest extends Request {
	}
}
