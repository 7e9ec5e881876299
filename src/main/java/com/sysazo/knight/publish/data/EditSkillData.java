/*
 * Models the skill-detail response used to prefill editing. Text getters store an empty string in
 * place of a missing or empty value, and getImages stores an empty list. The images use the same
 * ImageInfoFromServer type that PublishImgGridAdapter displays.
 */
package com.sysazo.knight.publish.data;

import android.text.TextUtils;

import com.sysazo.knight.profile.data.ImageInfoFromServer;
import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class EditSkillData extends MGBaseData {

    private Result result;

    public Result getResult(){
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result{
        private String skillId;
        private String typeName;
        /**
         * A primitive, so it reads 0 when the response leaves it out.
         */
        private int type;
        private String title;
        /**
         * Arrives as text here, while createSkill and saveSkillInfo take the price as a double, so
         * the caller must convert it.
         */
        private String price;
        private String unit;
        private String desc;
        private ArrayList<ImageInfoFromServer> images;
        private String region;

        public String getSkillId() {
            if (TextUtils.isEmpty(skillId)) {
                skillId = "";
            }
            return skillId;
        }

        public String getTypeName() {
            if (TextUtils.isEmpty(typeName)) {
                typeName = "";
            }
            return typeName;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            return title;
        }

        public String getPrice() {
            if (TextUtils.isEmpty(price)) {
                price = "";
            }
            return price;
        }

        public String getUnit() {
            if (TextUtils.isEmpty(unit)) {
                unit = "";
            }
            return unit;
        }

        public String getDesc() {
            if (TextUtils.isEmpty(desc)) {
                desc = "";
            }
            return desc;
        }

        public ArrayList<ImageInfoFromServer> getImages() {
            if (images == null) {
                images = new ArrayList<>();
            }
            return images;
        }

        public String getRegion() {
            if (TextUtils.isEmpty(region)) {
                region = "";
            }
            return region;
        }
    }
}
