package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

/**
 * Reply to a request the server runs in the background: poll again after queryDelay seconds, give
 * up once maxQueryDelay seconds have passed. For a UnionPay result a queryDelay of 0 means paid.
 */
public class AsyncResultData extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        public int queryDelay;
        public int maxQueryDelay;
    }
}
