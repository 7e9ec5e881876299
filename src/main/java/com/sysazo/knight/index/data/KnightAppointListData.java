/*
 * Holds the appointment list response: a Result with an mbook value and a list of ListData
 * entries. Each entry has a name, an image link, a date, start and end positions and the isMyQueen
 * flag. Every getter except isMyQueen replaces a null object, list or string with an empty one and
 * stores it. Repeated calls therefore return the same value, and callers need no null checks.
 */
package com.sysazo.knight.index.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class KnightAppointListData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }


    public static class Result {
        private String mbook;
        private ArrayList<ListData> list;

        public String getMbook() {
            if (TextUtils.isEmpty(mbook)) {
                mbook = "";
            }
            return mbook;
        }

        /**
         * The new list is kept in the field, so items added to the returned list stay in this
         * Result.
         */
        public ArrayList<ListData> getList() {
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }


    }

    public static class ListData {
        private String name;
        private String imgLink;
        private String date;
        private String startPos;
        private String endPos;
        private boolean isMyQueen;

        /**
         * Plain boolean, false when the field was never set.
         */
        public boolean isMyQueen() {
            return isMyQueen;
        }


        /**
         * Both null and "" return "". name, date, startPos and endPos below follow the same rule.
         */
        public String getImgLink() {
            if (TextUtils.isEmpty(imgLink)) {
                imgLink = "";
            }
            return imgLink;
        }

        public String getName() {
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            return name;
        }

        public String getDate() {
            if (TextUtils.isEmpty(date)) {
                date = "";
            }
            return date;
        }

        public String getStartPos() {
            if (TextUtils.isEmpty(startPos)) {
                startPos = "";
            }
            return startPos;
        }


        public String getEndPos() {
            if (TextUtils.isEmpty(endPos)) {
                endPos = "";
            }
            return endPos;
        }
    }
}
