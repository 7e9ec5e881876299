/*
 * Wraps a favourites Result that holds an mbook string, an isEnd flag and a list of
 * CategoryListData.Item entries. getResult and getList create and store empty objects on the first
 * null read, and getMbook turns null into an empty string. Callers can therefore chain calls
 * without null checks, while isEnd reads false when unset.
 */
package com.sysazo.knight.profile.data;

import android.text.TextUtils;

import com.sysazo.knight.index.data.CategoryListData;
import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class MyFavouriteListData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {

        private String mbook;
        private boolean isEnd;
        private ArrayList<CategoryListData.Item> list;

        public String getMbook() {
            if (TextUtils.isEmpty(mbook)) {
                mbook = "";
            }
            return mbook;
        }

        public boolean isEnd() {
            return isEnd;
        }

        public ArrayList<CategoryListData.Item> getList() {
            if (list == null) {
                list = new ArrayList<CategoryListData.Item>();
            }
            return list;
        }

    }

}
