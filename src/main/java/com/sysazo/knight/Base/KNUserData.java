/*
 * Holds one user's profile and session values (sign, token, user id, mobile) as a plain object
 * that Gson fills from and writes back to JSON. The string getters turn a null or empty field into
 * "" and store that "", so callers get a string back rather than null. The numeric fields are
 * returned as stored, and getAge derives a year difference from the leading digits of birthday.
 */
package com.sysazo.knight.Base;

import android.text.TextUtils;

import java.util.Calendar;

public class KNUserData {
    private int role;   //角色信息

    private int auth;   //认证标识

    private int sex;   //性别

    private int birthday;  //生日

    private String uname;

    private String avatar;

    private String userId;

    /**
     * Package-private like token below. KNUserManager.checkLogin reads it through getSign and
     * treats "" as logged out.
     */
    String sign;

    String token;

    private String mobile;

    /**
     * Replaces a null or empty token with "" before returning it. KNUserManager.clearLoginInfo
     * sets it to "" directly.
     */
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

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        return userId;
    }

    public String getMobile() {
        if (TextUtils.isEmpty(mobile)) {
            mobile = "";
        }
        return mobile;
    }

    /**
     * Unlike the other setters, an empty or null phone is ignored, so the previous mobile stays in
     * place.
     */
    public void setMobile(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            mobile = phone;
        }
    }

    public String getUname() {
        if (TextUtils.isEmpty(uname)) {
            uname = "";
        }
        return uname;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            avatar = "";
        }
        return avatar;
    }

    public void setUserId(String uid) {
        userId = uid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRole() {
        return role;
    }

    public int getAuth() {
        return auth;
    }

    public int getSex() {
        return sex;
    }

    public int getBirthday() {
        return birthday;
    }

    /**
     * Only the year counts, so the result can be one higher than the true age before the birthday
     * in the current year. A birthday of 0 gives the string "0", which is shorter than four
     * characters, so substring throws, the catch swallows it and the age stays 0.
     */
    public int getAge() {
        int age = 0;
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        String birthStr = String.valueOf(getBirthday());
        try {
            // birthday starts with a four-digit year
            int yearBirth = Integer.valueOf(birthStr.substring(0, 4));
            age = yearNow - yearBirth;
        } catch (Exception e) {
        }
        return age;
    }
}
