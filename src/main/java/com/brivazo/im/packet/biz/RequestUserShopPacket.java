/*
 * Sends a list of user ids under service 3, command 31, and decodes the reply tagged with command
 * 32. The reply is an int count followed by that many length-prefixed pairs of user id and shop
 * id, with the user id first. Pairs whose shop id is empty are dropped. Leftover bytes or an
 * exception clear mResponse and mark the protocol illegal, and a header with other ids leaves
 * mResponse untouched.
 */
package com.brivazo.im.packet.biz;

import android.text.TextUtils;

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
public class RequestUserShopPacket extends Packet {
	private static final String TAG = "RequestUserShopPacket";
	private static final int SID = 3;
	private static final int REQ_CID = 31;
	private static final int RES_CID = 32;

	public RequestUserShopPacket(ArrayList<String> userIdList) {
		mRequest = new UserShopRequest(userIdList);
		mRequest.buildHeader(SID, REQ_CID);
		setNeedMonitor(true);
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer != null) {
			UserShopResponse res = null;
			try {

				res = new UserShopResponse();
				Header shopUserInfoHeader = new Header();
				shopUserInfoHeader.decode(buffer);
				res.setHeader(shopUserInfoHeader);

				// A mismatched service or command skips the body and leaves mResponse unchanged.
				if (shopUserInfoHeader.getServiceId() == SID
						&& shopUserInfoHeader.getCommandId() == RES_CID) {
					int user_cnt = buffer.readInt();
					res.setUser_cnt(user_cnt);
					Logger.d(TAG, "##UserShop## user_cnt = " + user_cnt);
					// For example, a count of 3 where one entry has an empty shop id yields a list
					// of 2, while user_cnt stays 3.
					for (int i = 0; i < user_cnt; i++) {
						UserShop userShop = new UserShop();
						// Each pair is read user id first, then shop id; this is the reverse of
						// RequestShopUserPacket's reply order.
						int userId_length = buffer.readInt();
						String userId = buffer.readString(userId_length);
						Logger.d(TAG, "##UserShop## userid = " + userId);
						userShop.userId = userId;

						int shopId_length = buffer.readInt();
						String shopId = buffer.readString(shopId_length);
						Logger.d(TAG, "##UserShop## shopId = " + shopId);
						userShop.shopId = shopId;

						// TextUtils.isEmpty is true for both null and "", so users without a shop
						// are skipped. Their bytes have still been consumed, so the stream stays
						// aligned.
						if (!TextUtils.isEmpty(shopId)) {
							res.addUserShop(userShop);
						}

					}

					mResponse = res;

					// Unread bytes mean the reply was longer than the count implies, so the
					// response is dropped.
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

	public static class UserShop {
		public String userId;
		public String shopId;
	}

	public static class UserShopResponse extends Response {
		/**
		 * user_cnt is the raw wire count and can exceed userShopList.size() because of the
		 * empty-shop filter.
		 */
		private int user_cnt;
		private List<UserShop> userShopList = new ArrayList<UserShop>();

		public void addUserShop(UserShop userShop) {
			userShopList.add(userShop);
		}

		public List<UserShop> getUserShopList() {
			return userShopList;
		}

		public void setUserShopList(List<UserShop> userShopList) {
			this.userShopList = userShopList;
		}

		public int getUser_cnt() {
			return user_cnt;
		}

		public void setUser_cnt(int user_cnt) {
			this.user_cnt = user_cnt;
		}

	}

	public static class UserShopRequest extends Request {

		/**
		 * Serialized as a collection of String elements under serialId 1.
		 */
		@PacketSerialized(argumentType = String.class, isCollect = true, serialId = 1)
		private ArrayList<String> userIdList;

		public UserShopRequest(ArrayList<String> idList) {
			userIdList = idList;
		}

		public List<String> getUserIdList() {
			return userIdList;
		}

		public void setUserIdList(ArrayList<String> userIdList) {
			this.userIdList = userIdList;
		}

	}
}
