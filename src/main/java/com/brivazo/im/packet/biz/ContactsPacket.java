/*
 * Requests the recent-contact list with an empty-body request under service 3, command 25, and
 * decodes the command 26 reply into BaseUser entries. decode reads a contact count, then that many
 * fixed-order records, each mapped to a BaseUser and appended in stream order. The response is
 * kept only if every byte is consumed; leftover bytes or a read exception clear mResponse and set
 * isLegalProtocol to false, and a header with other ids leaves mResponse unassigned.
 */
package com.brivazo.im.packet.biz;

import android.text.TextUtils;

import com.brivazo.im.config.ProtocolConstant;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;

import java.util.LinkedList;
import java.util.List;

/**
 * 联系人列表
 */
@PacketMode(debug = true, openEncode = false)
public class ContactsPacket extends Packet {
	private static final int SID = 3;
	private static final int REQ_CID = 25;
	private static final int RES_CID = 26;

	public ContactsPacket() {
		mRequest = new ContactsPacketRequest();
		mRequest.buildHeader(SID, REQ_CID);
        setNeedMonitor(true);
	}

	/**
	 * request
	 */
	public static class ContactsPacketRequest extends Request {
	}

	/**
	 * response
	 */
	public static class ContactsPacketResponse extends Response {
		/**
		 * Stores the count as read; after a full decode it equals the number of entries in
		 * recentInfos.
		 */
		private int friend_cnt;
		private List<BaseUser> recentInfos = new LinkedList<BaseUser>();

		public void addRecentInfo(BaseUser info) {
			recentInfos.add(info);
		}

		public int getFriend_cnt() {
			return friend_cnt;
		}

		public void setFriend_cnt(int friend_cnt) {
			this.friend_cnt = friend_cnt;
		}

		public List<BaseUser> getRecentInfos() {
			return recentInfos;
		}

		public void setRecentInfos(List<BaseUser> recentInfos) {
			this.recentInfos = recentInfos;
		}

		/**
		 * @brief 是否正确的返回
		 */
		@Override
		public boolean isCorrectResponse(int sid, int cid) {
			if (sid == SID && cid == RES_CID) {
				return true;
			}
			return false;
		}
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer == null) {
			return;
		}

		try {
			ContactsPacketResponse res = new ContactsPacketResponse();
			Header header = new Header();
			header.decode(buffer);
			res.setHeader(header);
			int recentCount = 0;
			final int serviceId = header.getServiceId();
			final int commandId = header.getCommandId();
			if (serviceId == SID && commandId == RES_CID) {
				// 最近联系人数量
				recentCount = buffer.readInt();
				res.setFriend_cnt(recentCount);
				// Each record is read in this fixed order: contact id, name and avatar as
				// length-prefixed strings, then contact, role and source type ints, shop id and
				// shop name strings, and an update-time int; reading any field out of order would
				// shift every later field.
				for (int i = 0; i < recentCount; i++) {
					// 读取联系人ID
					final int contactIdLen = buffer.readInt();
					final String contactId = buffer.readString(contactIdLen);
					// 读取用户名
					final int userNameLen = buffer.readInt();
					final String name = buffer.readString(userNameLen);
					final int avatartUrlLen = buffer.readInt();
					String avatartUrl = buffer.readString(avatartUrlLen);
					// 联系人类型
					final int contactType = buffer.readInt();
					final int roleType = buffer.readInt();
					final int sourceType = buffer.readInt();
					// 得到店铺id
					final int shopIdLen = buffer.readInt();
					final String shopId = buffer.readString(shopIdLen);
					// 得到店铺name
					final int shopNameLen = buffer.readInt();
					final String shopName = buffer.readString(shopNameLen);
					final int updateTime = buffer.readInt();

					// 构造最近联系人实体类
					BaseUser baseUser = new BaseUser();
					// Only user-type contacts get a user id, a type and the avatar suffix; for
					// other contact types these stay at BaseUser's defaults, while the remaining
					// fields are set for every record.
					if (contactType == ProtocolConstant.PRO_CONTACT_TYPE_USER) {
						// 如果头像是http地址且未带规定后缀,则拼接规定的字串
						if (!TextUtils.isEmpty(avatartUrl)
								&& avatartUrl.contains("http://")
								&& !avatartUrl.contains("_100x100.jpg")) {
							avatartUrl = avatartUrl + "_100x100.jpg";
						}
						baseUser.setUserId(contactId);
						if (!TextUtils.isEmpty(shopId)) {
							baseUser.setType(1);
						} else {
							baseUser.setType(0);
						}
					}

					baseUser.setRoleType(roleType);
					baseUser.setName(name);
					baseUser.setAvatar(avatartUrl);
					baseUser.setSourceType(sourceType);
					baseUser.setShopId(shopId);
					baseUser.setShopName(shopName);
					// The single update time fills both the message date and its temporary copy.
					baseUser.setMessageDate(updateTime);
					baseUser.setMessageTempDate(updateTime);
					res.addRecentInfo(baseUser);
				}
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
