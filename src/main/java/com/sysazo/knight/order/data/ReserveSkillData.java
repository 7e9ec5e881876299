/*
 * Models the data for reserving a seller's skill: a result holding the seller's profile plus the
 * skill's title and price text. Each outer shortcut getter chains getResult, then getSellerUser or
 * getSkill, then a field getter. Every link creates an empty object when missing, and each String
 * getter yields "" for null or empty. A reply with no seller or skill therefore still gives "" for
 * the texts and 0 for age and sex.
 */
package com.sysazo.knight.order.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

public class ReserveSkillData extends MGBaseData {
	private Result result;

	public Result getResult() {
		if (result == null) {
			result = new Result();
		}
		return result;
	};

	public String getUName() {
		return getResult().getSellerUser().getUname();
	}

	public String getAvatar() {
		return getResult().getSellerUser().getAvatar();
	}

	public String getSkillTitle() {
		return getResult().getSkill().getTitle();
	}

	/**
	 * Returns the price as the text the server sent; nothing here parses it into a number.
	 */
	public String getSkillPrice() {
		return getResult().getSkill().getPriceStr();
	}

	public int getAge() {
		return getResult().getSellerUser().getAge();
	}

	/**
	 * Returns the seller's sex field; 0 when the reply omitted it.
	 */
	public int getSex() {
		return getResult().getSellerUser().getSex();
	}

	/**
	 * 卖家信息
	 */
	public static class SellerInfo {

		/**
		 * 卖家id
		 */
		private String userId;

		/**
		 * 卖家名字
		 */
		private String uname;

		/**
		 * 头像
		 */
		private String avatar;

		/**
		 * 性别
		 */
		private int sex;

		/**
		 * 年龄
		 */
		private int age;

		/**
		 * No outer shortcut reads the user id, so callers reach it through
		 * getResult().getSellerUser().
		 */
		public String getUserId() {

			if (TextUtils.isEmpty(userId)) {
				userId = "";
			}
			return userId;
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

		/**
		 * Int with no default other than Java's 0, so 0 cannot be told apart from a missing value.
		 */
		public int getSex() {
			return sex;
		}

		public int getAge() {
			return age;
		}
	}

	/**
	 * 技能信息
	 */
	public static class SkillInfo {

		/**
		 * 技能标题
		 */
		private String title;

		/**
		 * 技能价格
		 */
		private String priceStr;

		public String getTitle() {

			if (TextUtils.isEmpty(title)) {
				title = "";
			}
			return title;
		}

		public String getPriceStr() {

			if (TextUtils.isEmpty(priceStr)) {
				priceStr = "";
			}
			return priceStr;
		}
	}

	public static class Result {

		/**
		 * 卖家信息
		 */
		private SellerInfo sellerUser;

		/**
		 * 技能信息
		 */
		private SkillInfo skill;

		/**
		 * Lazily created and stored, so the shortcut getters and any direct caller share the same
		 * SellerInfo.
		 */
		public SellerInfo getSellerUser() {
			if (sellerUser == null) {
				sellerUser = new SellerInfo();
			}
			return sellerUser;
		}

		/**
		 * Same as getSellerUser: a missing skill becomes an empty SkillInfo whose getters return
		 * "".
		 */
		public SkillInfo getSkill() {
			if (skill == null) {
				skill = new SkillInfo();
			}
			return skill;
		}
	}
}
