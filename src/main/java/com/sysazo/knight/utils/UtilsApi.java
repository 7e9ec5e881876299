/*
 * Posts a Bitmap as the form field "image" to UtilApi's IMAGE_UPLOAD_URL through BaseApi and
 * parses the answer into UploadResultData.
 */
package com.sysazo.knight.utils;

import android.graphics.Bitmap;

import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.sysazo.knight.web.UtilApi;

/**
 * The app's upload: UtilApi's image upload, taking a Bitmap; the answer's result.img is the
 * uploaded image's URL.
 */
public class UtilsApi extends UtilApi {

    public static void uploadSingleImage(Bitmap bitmap, UICallback<UploadResultData> callback) {
        BaseApi.getInstance().postImage(IMAGE_UPLOAD_URL, "image", bitmap, 100, UploadResultData.class, true, callback);
    }

    public static class UploadResultData extends MGBaseData {
        private Result result;

        /**
         * Never null: a missing result reads as an empty Result, whose getImg then gives "".
         */
        public Result getResult() {
            return result != null ? result : new Result();
        }

        public static class Result {
            private String img;

            public String getImg() {
                return img != null ? img : "";
            }
        }
    }
}
