/*
 * Models the reply to an image upload, which ImagePlugin turns back into JSON with Gson for the
 * page. Its getters never return null: a missing Result becomes a new empty one, and missing
 * strings become empty strings.
 */
package com.sysazo.knight.web.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

public class MGImageData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result != null) {
            return result;
        }
        return new Result();
    }

    public class Result {
        private String img;
        private String path;
        private int imageId;

        public String getImage() {
            if (img != null) {
                return img;
            }
            return "";
        }

        public String getPath() {
            if (TextUtils.isEmpty(path)) {
                path = "";
            }
            return path;
        }

        public int getImageId() {
            return imageId;
        }
    }
}
