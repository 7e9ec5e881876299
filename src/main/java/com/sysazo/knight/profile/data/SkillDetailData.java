/*
 * Models a skill detail response with public mutable fields on Result, Comment and User. Only
 * getResult supplies a default, creating and storing an empty Result when none is set. Every field
 * inside has no initializer, so it can be null, or zero for price and rate.
 */
package com.sysazo.knight.profile.data;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class SkillDetailData extends MGBaseData {

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    private Result result;

    public static class Result {
        public User user;
        public String skillId;
        public String desc;
        public double price;
        public String title;
        public String descVoice;
        public String link;
        public String region;
        public String unit;
        /**
         * evaluations and images get no empty-list default, so check both for null before
         * iterating.
         */
        public ArrayList<Comment> evaluations;
        public ArrayList<String> images;
    }

    public static class Comment {
        public int rate;
        public String uname;
        public String avatar;
        public String content;
    }

    public static class User {
        public String userId;
        public String uname;
        public String avatar;
    }

}
