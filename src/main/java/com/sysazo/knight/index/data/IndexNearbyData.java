/*
 * Wraps the nearby response: a Result with an mbook value, a hasMore flag and a list of
 * CategoryListData.Item entries. getResult, getMbook and getList never return null.
 */
package com.sysazo.knight.index.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class IndexNearbyData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private String mbook;
        private boolean hasMore;

        private ArrayList<CategoryListData.Item> list;
        public String getMbook() {
            if (TextUtils.isEmpty(mbook)) {
                mbook = "";
            }
            return mbook;
        }


        /**
         * Inverts hasMore, so a flag that was never set (false) reads as the end of the list.
         */
        public boolean isEnd() {
            return !hasMore;
        }

        public ArrayList<CategoryListData.Item> getList() {
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }

    }
}
