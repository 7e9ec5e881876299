/*
 * Model for the account login response; its result carries uid, token and sign, and IMTokenManager
 * reads it through getResult.
 */
package com.brivazo.im.conn.entity;

import com.bellano.model.MGBaseData;

public class AppTokenMeta extends MGBaseData {
    private Result result;

    public Result getResult() {
        // Creates an empty Result on the first call if the response had none, so callers never get
        // null, though they may get null fields.
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        public String uid;
        public String token;
        public String sign;

        @Override
        public String toString() {
            return "AppToken{" +
                    "token='" + token + '\'' +
                    ", userId='" + uid + '\'' +
                    ", sign='" + sign + '\'' +
                    '}';
        }

        public Result() {

        }

        /**
         * Used when a token comes from outside the login request; sign stays null.
         */
        public Result(String userId, String appToken) {
            this.uid = userId;
            this.token = appToken;
            this.sign = null;
        }
    }
}
