/*
 * Requests a text entry for each given user id, sending under service 3, command 35 and accepting
 * the reply tagged with command 36. The reply is an int count followed by length-prefixed user id
 * and text pairs. Pairs with empty text are dropped. Leftover bytes or an exception clear
 * mResponse and mark the protocol illegal, and a header with other ids leaves mResponse untouched.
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
public class RequestUsersIntroducePacket extends Packet {
	private static final String TAG = "RequestUsersIntroducePacket";
	private static final int SID = 3;
	private static final int REQ_CID = 35;
	private static final int RES_CID = 36;

	public RequestUsersIntroducePacket(ArrayList<String> userIdList) {
		mRequest = new UsersIntroduceRequest(userIdList);
		mRequest.buildHeader(SID, REQ_CID);
		// Monitoring is enabled, as for the other request packets in this package.
		setNeedMonitor(true);
	}

	@Override
	public void decode(IMByteRecStream buffer) {
		if (buffer != null) {
			UserIntroduceResponse res = null;
			try {

				res = new UserIntroduceResponse();
				Header userIntroduceHeader = new Header();
				userIntroduceHeader.decode(buffer);
				res.setHeader(userIntroduceHeader);

				// A mismatch skips the body, so mResponse keeps its previous value.
				if (userIntroduceHeader.getServiceId() == SID
						&& userIntroduceHeader.getCommandId() == RES_CID) {
					int user_cnt = buffer.readInt();
					res.setUser_cnt(user_cnt);

					Logger.d(TAG, "##UserIntroduce## user_cnt = " + user_cnt);

					// Each pass reads two length-prefixed strings; for example, a count of 2 with
					// one empty text gives a list of 1 while user_cnt stays 2.
					for (int i = 0; i < user_cnt; i++) {
						UserIntroduce userIntroduce = new UserIntroduce();
						int userId_length = buffer.readInt();
						String userId = buffer.readString(userId_length);

						Logger.d(TAG, "##UserIntroduce## userid = " + userId);
						userIntroduce.userId = userId;

						int introduce_length = buffer.readInt();
						String introduce = buffer.readString(introduce_length);

						Logger.d(TAG, "##UserIntroduce## introduce = "
								+ introduce);
						userIntroduce.introduce = introduce;

						// Both null and "" count as empty and are skipped, but their bytes have
						// already been read, so the next pair still starts at the right position.
						if (!TextUtils.isEmpty(introduce)) {
							res.addUserIntroduce(userIntroduce);
						}

					}

					mResponse = res;

					// Bytes left after the loop mean the reply does not match the count, so the
					// response is discarded.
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

	public static class UserIntroduce {
		public String userId;
		public String introduce;
	}

	public static class UserIntroduceResponse extends Response {
		/**
		 * user_cnt keeps the raw wire count, which can be larger than userIntroduceList.size()
		 * because of the empty-text filter.
		 */
		private int user_cnt;
		private List<UserIntroduce> userIntroduceList = new ArrayList<UserIntroduce>();

		public void addUserIntroduce(UserIntroduce userIntroduce) {
			userIntroduceList.add(userIntroduce);
		}

		public List<UserIntroduce> getUserIntroduceList() {
			return userIntroduceList;
		}

		public void setUserIntroduceList(List<UserIntroduce> userIntroduceList) {
			this.userIntroduceList = userIntroduceList;
		}

		public int getUser_cnt() {
			return user_cnt;
		}

		public void setUser_cnt(int user_cnt) {
			this.user_cnt = user_cnt;
		}

	}

	public static class UsersIntroduceRequest extends Request {

		/**
		 * Sent as a collection of String elements under serialId 1.
		 */
		@PacketSerialized(argumentType = String.class, isCollect = true, serialId = 1)
		private ArrayList<String> userIdList;

		public UsersIntroduceRequest(ArrayList<String> idList) {
			userIdList = idList;
		}

		public ArrayList<String> getUserIdList() {
			return userIdList;
		}

		public void setUserIdList(ArrayList<String> userIdList) {
			this.userIdList = userIdList;
		}

	}
}
