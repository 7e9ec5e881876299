/*
 * Sends a list of shop ids under service 3, command 33, and decodes the reply tagged with command
 * 34. The reply is an int count followed by that many length-prefixed shop id and user id string
 * pairs, and each pair becomes a ShopUser in ShopUserResponse. A header with other ids leaves
 * mResponse untouched. Leftover bytes or an exception clear mResponse and set isLegalProtocol to
 * false.
 */
package com.brivazo.im.packet.biz;

import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.annotation.PacketMode;
import com.brivazo.im.packet.annotation.PacketSerialized;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.base.Request;
import com.brivazo.im.packet.base.Response;
import com.brivazo.im.packet.codec.IMByteRecStream;

import java.util.ArrayList;
import java.util.List;

@PacketMode(debug = true)
public class RequestShopUserPacket extends Packet {
	private static final String TAG = "RequestShopUserPacket";
	private static final int SID = 3;
	private static final int REQ_CID = 33;
	private static final int RES_CID = 34;

	public RequestShopUserPacket(ArrayList<String> shopIdList) {
		mRequest = new ShopUserRequest(shopIdList);
		mRequest.buildHeader(SID, REQ_CID);
		// Monitoring is on for this request, unlike the received-message and acknowledgement
		// packets.
		setNeedMonitor(true);
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer != null) {
			ShopUserResponse res = null;
			try {

				res = new ShopUserResponse();
				Header shopUserInfoHeader = new Header();
				shopUserInfoHeader.decode(buffer);
				res.setHeader(shopUserInfoHeader);

				// A reply for another command leaves mResponse as it was, so callers see no new
				// result.
				if (shopUserInfoHeader.getServiceId() == SID
						&& shopUserInfoHeader.getCommandId() == RES_CID) {
					// The count drives the loop: 0 gives an empty list, and a negative value also
					// skips the loop. For example, 2 means four length and string reads in the
					// order shop, user, shop, user.
					int user_cnt = buffer.readInt();
					res.setUser_cnt(user_cnt);

					Logger.d(TAG, "##ShopUser## user_cnt = " + user_cnt);

					for (int i = 0; i < user_cnt; i++) {
						ShopUser shopUser = new ShopUser();
						int shopId_length = buffer.readInt();
						String shopId = buffer.readString(shopId_length);

						Logger.d(TAG, "##ShopUser## shopId = " + shopId);
						shopUser.shopId = shopId;

						int userId_length = buffer.readInt();
						String userId = buffer.readString(userId_length);

						Logger.d(TAG, "##ShopUser## userid = " + userId);
						shopUser.userId = userId;

						// Every pair is added, even one with empty ids, so the list size always
						// equals user_cnt when decoding succeeds.
						res.addShopUser(shopUser);

					}

					mResponse = res;

					// Trailing bytes show that the count and the payload disagree, so the whole
					// reply is rejected.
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

	public static class ShopUser {
		public String shopId;
		public String userId;
	}

	/**
	 * user_cnt is the count taken from the wire; shopUserList holds the pairs in the order they
	 * arrived.
	 */
	public static class ShopUserResponse extends Response {
		private int user_cnt;
		private List<ShopUser> shopUserList = new ArrayList<ShopUser>();

		public void addShopUser(ShopUser shopUser) {
			shopUserList.add(shopUser);
		}

		public List<ShopUser> getShopUserList() {
			return shopUserList;
		}

		public void setShopUserList(List<ShopUser> shopUserList) {
			this.shopUserList = shopUserList;
		}

		public int getUser_cnt() {
			return user_cnt;
		}

		public void setUser_cnt(int user_cnt) {
			this.user_cnt = user_cnt;
		}

	}

	public static class ShopUserRequest extends Request {

		/**
		 * The list is sent as a collection of String elements by the annotation-driven serializer.
		 */
		@PacketSerialized(argumentType = String.class, isCollect = true, serialId = 1)
		private ArrayList<String> shopIdList;

		public ShopUserRequest(ArrayList<String> _shopIdList) {
			shopIdList = _shopIdList;
		}

		public ArrayList<String> getShopIdList() {
			return shopIdList;
		}

		public void setShopIdList(ArrayList<String> shopIdList) {
			this.shopIdList = shopIdList;
		}

	}
}
