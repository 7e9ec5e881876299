package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

/**
 * Reply to a pay result query: status 1 is paid, anything else is not (yet).
 */
public class QueryPayResultData extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        public int status;
        private PayResultData.Result result;

        public PayResultData.Result getResult() {
            return result;
        }
    }
}
