/*
 * Holds a per-user summary response: profile fields (avatar, name, gender, age, id,
 * certifications), three counters and two links. getResult, getCertifications and every string
 * getter replace a missing value with an empty Result, list or string. Each stores that
 * replacement, so repeated calls return the same object and callers need no null checks. The int
 * fields are not replaced, and in the empty Result from getResult all counters, gender and age
 * read 0.
 */
package com.sysazo.knight.index.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class IndexMineData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }
    public static class Result {
        private String purseUrl;
        private int favouriteCount;
        private int boughtServCount;
        private int soldServCount;
        private String guideLink;
        private String avatar;
        private String uname;
        private int gender;
        private int age;
        private String userId;
        private ArrayList<String> certifications;

        /**
         * The new list is stored in the field, so items a caller adds to the returned list stay in
         * this Result.
         */
        public ArrayList<String> getCertifications() {
            if (certifications == null) {
                certifications = new ArrayList<String>();
            }
            return certifications;
        }

        /**
         * Both null and "" return "", the same rule that guideLink, userId, uname and avatar
         * follow below.
         */
        public String getPurseUrl() {
            if (TextUtils.isEmpty(purseUrl)) {
                purseUrl = "";
            }
            return purseUrl;
        }


        public int getBoughtServCount() {
            return boughtServCount;
        }

        public int getFavouriteCount() {
            return favouriteCount;
        }


        public int getSoldServCount() {
            return soldServCount;
        }


        public String getGuideLink() {
            if (TextUtils.isEmpty(guideLink)) {
                guideLink = "";
            }
            return guideLink;
        }

        public String getUserId() {
            if (TextUtils.isEmpty(userId)) {
                userId = "";
            }
            return userId;
        }

        /**
         * Reads the uname field.
         */
        public String getUserName() {
            if (TextUtils.isEmpty(uname)) {
                uname = "";
            }
            return uname;
        }


        /**
         * Reads the avatar field.
         */
        public String getAvatarUrl() {
            if (TextUtils.isEmpty(avatar)) {
                avatar = "";
            }
            return avatar;
        }


        public int getGender() {
            return gender;
        }


        public int getAge() {
            return age;
        }




    }
}
