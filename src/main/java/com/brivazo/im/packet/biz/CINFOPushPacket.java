/*
 * Decodes server pushes under service 6, command 3 that carry a user id and a name-to-integer map,
 * keeping only those addressed to the login id given at construction. The request gets no header,
 * encode produces nothing and monitoring is off. A matching push is stored in mResponse; trailing
 * bytes or a read exception clear mResponse and set isLegalProtocol to false, while a push with
 * other ids or for another user leaves both untouched.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.packet.codec.IMByteSendStream;

import java.util.HashMap;
import java.util.Map;

@PacketMode(debug = true, openEncode = false)
public class CINFOPushPacket extends Packet {
    private static final String TAG = "CINFOPushPacket";
	private String loginId;

	public CINFOPushPacket(String _loginId) {
			mRequest = new PushPacketRequest();
			this.loginId = _loginId;
			setNeedMonitor(false);
	}

	@Override
	public IMByteSendStream encode() {
		return null;
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer == null) {
			return;
		}

		try {
			PushPacketResponse res = new PushPacketResponse();
			Header header = new Header();
			header.decode(buffer);
			res.setHeader(header);
            final int serviceId = header.getServiceId();
            final int commandId = header.getCommandId();
            if (serviceId == 6 && commandId == 3) {
                // user id
                int userIdLen = buffer.readInt();
                String userId = buffer.readString(userIdLen);
                // Pushes for other users are dropped before the map is read; with a null loginId
                // no push ever matches, since equals(null) is false.
                if (userId.equals(loginId)) {
                    // count
                    int itemCount = buffer.readInt();
                    // 读取hash表<name, value>
                    Map<String, Integer> pushInfo = new HashMap<String, Integer>();
                    // Same entry layout as the configuration reply: a repeated name keeps only its
                    // last value, and the count itself is not kept on the response.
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
            }
		} catch (Exception e) {
			e.printStackTrace();
			mResponse = null;
			isLegalProtocol = false;
		}
	}

	/**
	 * request
	 */
	public static class PushPacketRequest extends Request {
	}

	/**
	 * response
	 */
	public static class PushPacketResponse extends Response {
		Map<String, Integer> pushInfo;

		public Map<String, Integer> getPushInfo() {
			return pushInfo;
		}

		public void setPushInfo(Map<String, Integer> pushInfo) {
			this.pushInfo = pushInfo;
		}

	}

}
