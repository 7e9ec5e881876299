package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

/**
 * A one-time random number from the server; the first 16 characters of its MD5 are the AES key of
 * the secrets sent next.
 */
public class SrandNumInfo extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private String randNum;

        public String getRandNum() {
            return randNum == null ? "" : randNum;
        }
    }
}
