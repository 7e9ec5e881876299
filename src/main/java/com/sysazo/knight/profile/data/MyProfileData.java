/*
 * Models a user profile response as a Result of scalar fields and lists, plus nested Skill, Share
 * and ImgInfo types. Most getters normalise as they read. A null or empty string becomes an empty
 * string, and a null list becomes a new empty list, each stored back so later calls return the
 * same object. getResult does the same for the Result itself. getShare and getAge return their
 * fields untouched and can yield null, and the primitive getters read false or zero when unset.
 */
package com.sysazo.knight.profile.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class MyProfileData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {

        private String userId;
        private String uname;
        private String imurl;
        private ArrayList<String> images;
        private ArrayList<ImgInfo> bigimages;
        private boolean hasFavorited;
        /**
         * age is held as a String and, unlike uname, gets no empty-string default.
         */
        private String age;
        private int sex;
        private String constellation;
        private String distance;
        private ArrayList<String> certi;
        private boolean isSelf;
        private boolean isOnline;
        private boolean isOfficial;
        private ArrayList<Skill> skill;
        /**
         * share is the only nested object in Result without a default, so check getShare's result
         * for null before use.
         */
        private Share share;
        private int favoriteCount;

        public Share getShare() {
            return share;
        }

        public String getImurl() {
            if (TextUtils.isEmpty(imurl)) {
                imurl = "";
            }
            return imurl;
        }

        public boolean isHasFavorited() {
            return hasFavorited;
        }

        /**
         * bigimages holds ImgInfo entries with sizes, while images is a plain string list. They
         * are separate fields, and nothing here keeps them the same length.
         */
        public ArrayList<ImgInfo> getBigimages() {
            if (bigimages == null) {
                bigimages = new ArrayList<ImgInfo>();
            }
            return bigimages;
        }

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

        /**
         * The created list is stored in the field, so items a caller adds to it stay in this
         * Result.
         */
        public ArrayList<String> getImages() {
            if (images == null) {
                images = new ArrayList<String>();
            }
            return images;
        }

        public String getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        /**
         * getStar reads the constellation field; the getter and field names differ.
         */
        public String getStar() {
            if (TextUtils.isEmpty(constellation)) {
                constellation = "";
            }
            return constellation;
        }

        public boolean isSelf() {
            return isSelf;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public boolean isOfficial() {
            return isOfficial;
        }

        public ArrayList<String> getCerti() {
            if (certi == null) {
                certi = new ArrayList<String>();
            }
            return certi;
        }

        public String getDistance() {
            if (TextUtils.isEmpty(distance)) {
                distance = "";
            }
            return distance;
        }

        public ArrayList<Skill> getSkill() {
            if (skill == null) {
                skill = new ArrayList<Skill>();
            }
            return skill;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }
    }

    public static class Skill {

        private String desc;
        private String price;
        private String skillId;
        private String title;

        /**
         * getSkillid reads the skillId field; the getter spells id in lowercase.
         */
        public String getSkillid() {
            if (TextUtils.isEmpty(skillId)) {
                skillId = "";
            }
            return skillId;
        }

        public String getTitle() {
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            return title;
        }

        public String getDesc() {
            if (TextUtils.isEmpty(desc)) {
                desc = "";
            }
            return desc;
        }

        /**
         * price is a String here, whereas SkillDetailData.Result keeps price as a double.
         */
        public String getPrice() {
            if (TextUtils.isEmpty(price)) {
                price = "";
            }
            return price;
        }

    }

    /**
     * Every Share getter defaults to an empty string, so a present Share never yields null fields,
     * though getShare itself can return null.
     */
    public static class Share {
        private String img;
        private String title;
        private String content;
        private String link;

        public String getImg() {
            if (TextUtils.isEmpty(img)) {
                img = "";
            }
            return img;
        }

        public String getTitle() {
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            return title;
        }

        public String getContent() {
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            return content;
        }

        public String getLink() {
            if (TextUtils.isEmpty(link)) {
                link = "";
            }
            return link;
        }
    }

    public static class ImgInfo {
        private String img;
        private int width;
        private int hight;

        public int getWidth() {
            return width;
        }

        public int getHight() {
            return hight;
        }

        /**
         * getUrl returns the img field, normalised to an empty string when null or empty.
         */
        public String getUrl() {
            if (TextUtils.isEmpty(img)) {
                img = "";
            }
            return img;
        }
    }

}
