/*
 * Parsed reply listing the user's profile photos. getResult and getImages create empty objects
 * when the reply lacked them, so callers always receive a list, possibly empty, never null.
 */
package com.sysazo.knight.profile.data;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

/**
 * The logged-in user's profile photos, in order.
 */
public class ProfileImgData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private ArrayList<ImageInfoFromServer> images;

        public ArrayList<ImageInfoFromServer> getImages() {
            if (images == null) {
                images = new ArrayList<ImageInfoFromServer>();
            }
            return images;
        }
    }
}
