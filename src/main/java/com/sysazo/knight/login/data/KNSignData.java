/*
 * Response model for the sign request whose getters never return null. A missing result, token,
 * sign or cookie list is replaced on first access by a new object, an empty string or an empty
 * list, and that value is stored back in the field.
 */
package com.sysazo.knight.login.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class KNSignData extends MGBaseData {
	public Result getResult() {
		if (result == null) {
			result = new Result();
		}
		return result;
	}

	private Result result;

	public static class Result {

		public String getToken() {
			if (TextUtils.isEmpty(token)) {
				token = "";
			}
			return token;
		}

		public String getSign() {
			if (TextUtils.isEmpty(sign)) {
				sign = "";
			}
			return sign;
		}

		public ArrayList<LoginData.CookieInfo> getCookies() {
			if (cookies == null) {
				cookies = new ArrayList<>();
			}
			return cookies;
		}

		private String token;
		private String sign;
		private ArrayList<LoginData.CookieInfo> cookies;

	}
}
