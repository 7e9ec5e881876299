/*
 * Pairs an img string with a path taken from the constructor's url argument. Both getters replace
 * a null or empty value with an empty string and store it back.
 */
package com.sysazo.knight.profile.data;

import android.text.TextUtils;

public class ImageInfoFromServer {

    private String img;
    private String path;

    public ImageInfoFromServer(String img, String url) {
        this.img = img;
        this.path = url;
    }

    public String getImg() {
        if (TextUtils.isEmpty(img)) {
            img = "";
        }
        return img;
    }

    public String getPath() {
        if (TextUtils.isEmpty(path)) {
            path = "";
        }
        return path;
    }

}
