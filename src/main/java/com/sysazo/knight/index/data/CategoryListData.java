/*
 * Holds the response of the category list request. It is a Result with an mbook value, a hasMore
 * flag and a list of Item entries, and each Item describes one user with profile fields, skills,
 * certifications, a link and a distance. getResult never returns null. IndexNearbyData reuses Item
 * for its own list.
 */
package com.sysazo.knight.index.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

/**
 * @desc：分类详细信息
 */
public class CategoryListData extends MGBaseData {

    private Result result;

    /**
     * Creates and stores an empty Result when none was set, so callers can chain getResult()
     * without a null check. That empty Result has hasMore false and a null list.
     */
    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private boolean hasMore;
        private String mbook;
        private ArrayList<Item> list;


        /**
         * Both null and "" become "", and the field keeps the replacement, so later calls return
         * the same value.
         */
        public String getMbook() {
            if (TextUtils.isEmpty(mbook)) {
                mbook = "";
            }
            return mbook;
        }


        public boolean isHasMore() {
            return hasMore;
        }


        /**
         * May return null when the list was absent, unlike IndexNearbyData.getList.
         */
        public ArrayList<Item> getList() {
            return list;
        }
    }

    /**
     * Plain holder whose getters return the fields as stored, so strings and certifications may be
     * null.
     */
    public static class Item {
        private String userId;
        private String uname;
        private String avatar;
        private int gender;
        private int age;
        private boolean isOfficiallyCerified;
        private String skills;
        private ArrayList<String> certifications;
        private String linkUrl;
        private String distance;
        private boolean isOnline;

        public String getUserId() {
            return userId;
        }


        public String getUname() {
            return uname;
        }


        public String getAvatar() {
            return avatar;
        }


        public int getGender() {
            return gender;
        }


        public int getAge() {
            return age;
        }


        public boolean isOfficiallyCerified() {
            return isOfficiallyCerified;
        }


        public String getSkills() {
            return skills;
        }


        public ArrayList<String> getCertifications() {
            return certifications;
        }


        public String getLinkUrl() {
            return linkUrl;
        }


        public String getDistance() {
            return distance;
        }


        public boolean isOnline() {
            return isOnline;
        }
    }

}
