/*
 * Models a page of order messages. Each String getter of OrderNewsItem, and getMbook, turns a null
 * or empty field into "" and stores it. getList and getResult create empty containers on first
 * use, so reading through getResult().getList() never meets a null container or string field.
 * setUnread is the only setter.
 */
package com.sysazo.knight.order.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class OrderNewsData extends MGBaseData {
	/**
	 * 订单消息实体类
	 */
	public static class OrderNewsItem {

		/**
		 * 消息时间
		 */
		private int updated;

		/**
		 * 消息标题
		 */
		private String title;

		/**
		 * 消息内容
		 */
		private String msg;

		/**
		 * 订单id
		 */
		private String orderId;

		/**
		 * 相关用户的ID
		 */
		private String relatedUserId;

		/**
		 * 相关用户的头像
		 */
		private String avatar;

		/**
		 * 相关用户的用户名
		 */
		private String uname;

		/**
		 * 消息是否未读
		 */
		private boolean unread;

		/**
		 * 消息标题
		 */
		public String getTitle() {
			// TextUtils.isEmpty is true for both null and "", so the field is written back once
			// and later calls skip this branch.
			if (TextUtils.isEmpty(title)) {
				title = "";
			}
			return title;
		}

		public void setUnread(boolean unread) {
			this.unread = unread;
		}

		public String getRelatedUserId() {
			if (TextUtils.isEmpty(relatedUserId)) {
				relatedUserId = "";
			}
			return relatedUserId;
		}

		public String getUname() {
			if (TextUtils.isEmpty(uname)) {
				uname = "";
			}
			return uname;
		}

		public String getAvatar() {
			if (TextUtils.isEmpty(avatar)) {
				avatar = "";
			}
			return avatar;
		}

		public boolean isUnread() {
			return unread;
		}

		public String getOrderId() {
			if (TextUtils.isEmpty(orderId)) {
				orderId = "";
			}
			return orderId;
		}

		public String getMsg() {
			if (TextUtils.isEmpty(msg)) {
				msg = "";
			}
			return msg;
		}

		/**
		 * Raw int with no guard: 0 when the response had no value.
		 */
		public int getUpdated() {
			return updated;
		}
	};

	public static class Result {

		/**
		 * 消息列表
		 */
		private ArrayList<OrderNewsItem> list;

		/**
		 * 分页标记
		 */
		private String mbook;

		/**
		 * 是否为最后一页
		 */
		private boolean isEnd;

		public String getMbook() {

			// Returns "" rather than null when no paging mark came back, so callers can pass it on
			// without a null check.
			if (TextUtils.isEmpty(mbook)) {
				mbook = "";
			}
			return mbook;
		}

		public boolean isEnd() {
			return isEnd;
		}

		/**
		 * An empty list is created and kept when none was parsed, so items added through the
		 * returned list stay in this Result.
		 */
		public ArrayList<OrderNewsItem> getList() {
			if (list == null)
				list = new ArrayList<OrderNewsData.OrderNewsItem>();
			return list;
		}
	};

	private Result result;

	/**
	 * Same lazy pattern as the list: the empty Result is stored, so repeated calls return one
	 * object.
	 */
	public Result getResult() {
		if (result == null)
			result = new Result();
		return result;
	};
}
