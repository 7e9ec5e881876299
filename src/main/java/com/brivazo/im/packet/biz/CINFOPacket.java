/*
 * Requests a set of named integer values with an empty-body request under service 6, command 1,
 * and decodes the service 6, command 2 reply into a count plus a name-to-value map. decode reads
 * the header first and then the body in stream order. A full parse is stored in mResponse;
 * leftover bytes or any read exception clear mResponse and set isLegalProtocol to false.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取配置信息
 */
@PacketMode(debug = true, openEncode = false)
public class CINFOPacket extends Packet {
	private static final int SID = 6;
	private static final int REQ_CID = 1;
	private static final int RES_CID = 2;
	private static final String TAG = "CINFOPacket";

	/**
	 * Builds the request header from SID and REQ_CID and turns monitoring on; the request itself
	 * carries no body fields.
	 */
	public CINFOPacket() {
		mRequest = new CINFOPacketRequest();
		mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
	}

	/**
	 * request
	 */
	public static class CINFOPacketRequest extends Request {
	}

	/**
	 * response
	 */
	public static class CINFOPacketResponse extends Response {
		/**
		 * Holds the entry count exactly as read from the stream, so it can exceed pushInfo's size
		 * when a name repeats, and it can be negative.
		 */
		private int pushCount;
		private Map<String, Integer> pushInfo;

		public Map<String, Integer> getPushInfo() {
			return pushInfo;
		}

		public void setPushInfo(Map<String, Integer> pushInfo) {
			this.pushInfo = pushInfo;
		}

		@Override
		public boolean isCorrectResponse(int sid, int cid) {
			if (sid == SID && cid == RES_CID) {
				return true;
			}
			return false;
		}

		public int getPushCount() {
			return pushCount;
		}

		public void setPushCount(int pushCount) {
			this.pushCount = pushCount;
		}
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer == null) {
			return;
		}

		try {
			CINFOPacketResponse res = new CINFOPacketResponse();
			Header header = new Header();
			header.decode(buffer);
			res.setHeader(header);
			if (res.isCorrectResponse(SID, RES_CID)) {
				// Body layout: an int count, then that many entries of (int name length, name
				// string, int value); a count of 0 or below leaves the map empty, and a repeated
				// name keeps only its last value.
				int itemCount = buffer.readInt();
				res.setPushCount(itemCount);
				Map<String, Integer> pushInfo = new HashMap<String, Integer>();
				for (int i = 0; i < itemCount; ++i) {
					// 读取key
					int nameLen = buffer.readInt();
					String name = buffer.readString(nameLen);
					// 读取value
					int value = buffer.readInt();
					// 放入hash表
					pushInfo.put(name, value);
				}
				res.setPushInfo(pushInfo);
				mResponse = res;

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
