/*
 * Models the home page response. Its Result carries an mbook value and a hasMore flag for loading
 * further pages, a list of Category tiles and a list of Item entries. IndexHomeFragment builds its
 * paged header from the categories and its adapter from the list, and sends mbook back when it
 * asks for more. getResult and getMbook replace missing values, but the two lists can still be
 * null.
 */
package com.sysazo.knight.index.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class IndexHomeData extends MGBaseData {

    private Result result;

    /**
     * Returns a new empty Result instead of null. IndexHomeFragment relies on this, since it
     * chains getResult() several times per response.
     */
    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private String mbook;
        private boolean hasMore;
        private ArrayList<Category> categories;
        private ArrayList<Item> list;
        /**
         * Turns null into "", so the next page request never sends a null mbook.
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
         * May return null. IndexHomeFragment checks for both null and size zero before it decides
         * the page is empty.
         */
        public ArrayList<Category> getCategories() {
            return categories;
        }

        public ArrayList<Item> getList() {
            return list;
        }
    }

    /**
     * One entry of the main list. Getters return the fields as stored, so any string may be null.
     */
    public static class Item {
        private String linkUrl;
        private String userId;
        private String uname;
        private int gender;
        private int age;
        private String bigImage;
        private boolean isOfficiallyCerified;
        private String skills;
        private int type;

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getUserId() {
            return userId;
        }


        public String getUname() {
            return uname;
        }


        public int getGender() {
            return gender;
        }


        public int getAge() {
            return age;
        }


        public String getBigImage() {
            return bigImage;
        }


        public boolean isOfficiallyCerified() {
            return isOfficiallyCerified;
        }


        public String getSkills() {
            return skills;
        }


        public int getType() {
            return type;
        }

    }

    /**
     * One category tile. Getters return the fields as stored, so any of them may be null.
     */
    public static class Category {
        private String categoryId;
        private String iconUrl;
        private String title;
        private String linkUrl;
        public String getCategoryId() {
            return categoryId;
        }

        public String getIconUrl() {
            return iconUrl;
        }
        public String getTitle() {
            return title;
        }
        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
