package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

/**
 * Whether the user has a pay password, and the real name on record (for the identity check).
 */
public class PayPasswordSetData extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        public boolean isSet;
        private String realName;

        public String getRealName() {
            return realName == null ? "" : realName;
        }
    }
}
