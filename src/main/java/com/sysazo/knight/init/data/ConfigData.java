/*
 * Response model for the config request: an update flag and update details, nested under result.
 */
package com.sysazo.knight.init.data;

import com.bellano.model.MGBaseData;

public class ConfigData extends MGBaseData {
    public Result result;

    public Result getResult() {
        // A missing result becomes a default Result (needUpdate false, updateInfo null), which is
        // stored in the field, so later calls return the same object.
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public class Result{
        public boolean needUpdate;
        public UpdateInfo updateInfo;
    }

    public class UpdateInfo{
        public int version;
        public String url;
        public String md5;
        public Info info;
    }

    public class Info{
        public String title;
        public String msg;
        public String leftBtn;
        public String rightBtn;
        public String size;
    }
}
