/*
 * Response model for login and registration that wraps a Result carrying the mobile number, check
 * value, user, jump target and cookies. Most getters lazily replace null or empty fields with
 * empty values and keep them, so callers can chain calls such as getResult().getUser() without
 * null checks.
 */
package com.sysazo.knight.login.data;

import android.text.TextUtils;

import com.sysazo.knight.Base.KNUserData;
import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class LoginData extends MGBaseData {

	public Result getResult() {
		if (result == null) {
			result = new Result();
		}
		return result;
	}

	private Result result;

	/**
	 * One cookie entry made of domain, key and value. Each getter turns null or empty into "" and
	 * stores it, so the three parts can be used without null checks.
	 */
	public static class CookieInfo {
		String domain;
		String key;
		String value;

		public String getDomain() {
			if (TextUtils.isEmpty(domain)) {
				domain = "";
			}
			return domain;
		}

		public String getKey() {
			if (TextUtils.isEmpty(key)) {
				key = "";
			}
			return key;
		}

		public String getValue() {
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			return value;
		}
	}

	public static class Result {
		public String getMobile() {
			if (TextUtils.isEmpty(mobile)) {
				mobile = "";
			}
			return mobile;
		}

		public String getCheck() {
			if (TextUtils.isEmpty(check)) {
				check = "";
			}
			return check;
		}

		public KNUserData getUser() {
			if (user == null) {
				user = new KNUserData();
			}
			return user;
		}

		/**
		 * Unlike the other getters this one has no default, so a missing jump value is returned as
		 * null.
		 */
		public String getJump() {
			return jump;
		}

		public ArrayList<CookieInfo> getCookies() {
			if (cookies == null) {
				cookies = new ArrayList<>();
			}
			return cookies;
		}

		private String mobile;
		private String check;
		boolean needRegister;
		KNUserData user;
		String jump;
		ArrayList<CookieInfo> cookies;

		public void setJump(String jump) {
			this.jump = jump;
		}

		public void setCookies(ArrayList<CookieInfo> cookies) {
			this.cookies = cookies;
		}

		public void setUser(KNUserData user) {
			this.user = user;
		}
	}
}
