/*
 * Fetches profile records for a list of user ids, using service 3, command 17 for the request and
 * command 18 for the reply. decode reads an int count, then for each user eight fields in a fixed
 * order into a BaseUser. The users are appended to a FIFO queue in arrival order. Leftover bytes
 * or an exception clear mResponse and set isLegalProtocol to false; a header with other ids leaves
 * it unchanged.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

@PacketMode(debug = true)
public class RequestUsersInfoPacket extends Packet {
	private static final int SID = 3;
	private static final int REQ_CID = 17;
	private static final int RES_CID = 18;

	public RequestUsersInfoPacket(ArrayList<String> idList) {
		mRequest = new RequestUsersInfoPacketRequest(idList);
		mRequest.buildHeader(SID, REQ_CID);
		setNeedMonitor(true);
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer != null) {
			RequestUsersInfoPacketResponse res = null;
			try {

				res = new RequestUsersInfoPacketResponse();
				Header ResponseQueryInfoHeader = new Header();
				ResponseQueryInfoHeader.decode(buffer);
				res.setHeader(ResponseQueryInfoHeader);

				// The body is parsed only for the matching reply command; otherwise mResponse is
				// left as it was.
				if (ResponseQueryInfoHeader.getServiceId() == SID
						&& ResponseQueryInfoHeader.getCommandId() == RES_CID) {
					// The count sets how many records are read; for example, 2 runs the
					// eight-field sequence twice, and 0 or a negative value reads none.
					int user_cnt = buffer.readInt();
					res.setUser_cnt(user_cnt);
					for (int i = 0; i < user_cnt; i++) {
						BaseUser baseUser = new BaseUser();

						// nLen is reused for the id, name and avatar strings. Each length is read
						// immediately before its string, so reordering these reads would shift
						// every later field.
						int nLen = buffer.readInt();
						baseUser.setUserId(buffer.readString(nLen));

						nLen = buffer.readInt();
						baseUser.setName(buffer.readString(nLen));

						nLen = buffer.readInt();
						baseUser.setAvatar(buffer.readString(nLen));

						// After the three strings come the int role type, shop id and shop name
						// strings, and two ints that are stored through setSourceType and
						// setMessageDate.
						int roleType = buffer.readInt();
						baseUser.setRoleType(roleType);
						int shopIdLen = buffer.readInt();
						String shopId = buffer.readString(shopIdLen);
						baseUser.setShopId(shopId);
						int shopNameLen = buffer.readInt();
						String shopName = buffer.readString(shopNameLen);
						baseUser.setShopName(shopName);
						int fromSite = buffer.readInt();
						baseUser.setSourceType(fromSite);
						int lastCommuTime = buffer.readInt();
						baseUser.setMessageDate(lastCommuTime);
						// Every record is added, with no filtering, so the queue size matches
						// user_cnt after a successful decode.
						res.addUser(baseUser);

					}
					mResponse = res;

					// Remaining bytes mean the record layout and the count disagree, so the parsed
					// result is thrown away.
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

	public static class RequestUsersInfoPacketResponse extends Response {
		private int user_cnt;
		/**
		 * A LinkedList behind the Queue interface lets consumers take users in the order the
		 * server sent them.
		 */
		private Queue<BaseUser> baseUserList = new LinkedList<BaseUser>();

		public void addUser(BaseUser baseUser) {
			baseUserList.add(baseUser);
		}

		public Queue<BaseUser> getBaseUserList() {
			return baseUserList;
		}

		public void setBaseUserList(Queue<BaseUser> baseUserList) {
			this.baseUserList = baseUserList;
		}

		public int getUser_cnt() {
			return user_cnt;
		}

		public void setUser_cnt(int user_cnt) {
			this.user_cnt = user_cnt;
		}

	}

	public static class RequestUsersInfoPacketRequest extends Request {

		/**
		 * The id list is sent as a collection of String elements under serialId 1.
		 */
		@PacketSerialized(argumentType = String.class, isCollect = true, serialId = 1)
		private ArrayList<String> userIdList;

		public RequestUsersInfoPacketRequest(ArrayList<String> _userIdList) {
			userIdList = _userIdList;
		}

		public ArrayList<String> getUserIdList() {
			return userIdList;
		}

		public void setUserIdList(ArrayList<String> userIdList) {
			this.userIdList = userIdList;
		}

	}
}
