/*
 * Static wrappers that put login-related arguments into a flat map of string pairs and hand it to
 * the shared BaseApi singleton, which calls the given endpoint and delivers the response to the
 * caller's callback. No state is kept here. The result class passed with each call
 * (VerifyCodeData, LoginData or KNSignData) is the type the callback receives.
 */
package com.sysazo.knight.login.api;

import com.sysazo.knight.Base.BasicApi;
import com.sysazo.knight.login.VerifyCodeData;
import com.sysazo.knight.login.data.KNSignData;
import com.sysazo.knight.login.data.LoginData;
import com.bellano.api.BaseApi;
import com.bellano.api.RawCallback;
import com.bellano.api.UICallback;

import java.util.HashMap;

public class LoginApi extends BasicApi {
	public static final String URL_GET_CODE = "https://www.service.example/app/user/v1/account/getcode";
	public static final String URL_LOGIN = "https://www.service.example/app/user/v1/account/login";
	public static final String URL_REGISTER = "https://www.service.example/app/user/v1/register/registerbymobile";
	public static final String URL_GET_SIGN = "https://www.service.example/app/user/v1/account/loginbytoken";
	public static final String URL_LOG_OUT = "https://www.service.example/app/user/v1/account/logout";

	public static void getVerifyCode(String phone, String country, UICallback<VerifyCodeData> callback) {
		HashMap<String, String> map = new HashMap<>();
		map.put("mobile", phone);
		BaseApi.getInstance().post(URL_GET_CODE, map, VerifyCodeData.class, true, callback);
	}

	public static void login(String latitude, String longitude, String city, String phone, String verify,
			UICallback<LoginData> callback) {
		HashMap<String, String> map = new HashMap<>();
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		map.put("city", city);
		map.put("mobile", phone);
		map.put("verify", verify);
		BaseApi.getInstance().post(URL_LOGIN, map, LoginData.class, true, callback);
	}

	/**
	 * sex is the only non-string parameter. It is converted with String.valueOf, so 1 is sent as
	 * "1" alongside the other string values in the same map.
	 */
	public static void register(String latitude, String longitude, String city, String mobile, String uname,
			String avatar, int sex, String birthday, String check, UICallback<LoginData> callback) {
		HashMap<String, String> map = new HashMap<>();
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		map.put("city", city);
		map.put("mobile", mobile);
		map.put("uname", uname);
		map.put("avatar", avatar);
		map.put("sex", String.valueOf(sex));
		map.put("birthday", birthday);
		map.put("check", check);
		BaseApi.getInstance().post(URL_REGISTER, map, LoginData.class, true, callback);
	}

	/**
	 * Unlike the other posts, this one passes an extra trailing true to BaseApi.post. It sends the
	 * stored user id and token to the token-login endpoint and returns a KNSignData.
	 */
	public static void getSign(String uid, String token, UICallback<KNSignData> callback) {
		HashMap<String, String> map = new HashMap<>();
		map.put("token", token);
		map.put("userId", uid);
		BaseApi.getInstance().post(URL_GET_SIGN, map, KNSignData.class, true, callback, true);
	}

	/**
	 * Uses GET with no parameter map and a RawCallback, so no data class is given for the
	 * response.
	 */
	public static void logOut(RawCallback callback) {
		BaseApi.getInstance().get(URL_LOG_OUT, null, true, callback);
	}

}
