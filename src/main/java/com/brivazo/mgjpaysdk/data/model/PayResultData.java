package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

/**
 * A finished card payment (the payload of a pay result query with status 1).
 */
public class PayResultData extends MGBaseData {
    private Result result;

    public PayResultData() {
    }

    public PayResultData(Result result) {
        this.result = result;
    }

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
    }
}
