package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

/**
 * Reply to an SMS result query: status 1 is sent, with the trade mark in result.
 */
public class QuerySmsResultData extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        public int status;
        private TradeMarkData.Result result;

        public TradeMarkData.Result getResult() {
            return result;
        }
    }
}
