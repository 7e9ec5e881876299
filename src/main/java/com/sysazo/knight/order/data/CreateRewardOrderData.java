package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of createRewardOrder: the payId the reward is paid under.
 */
public class CreateRewardOrderData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        public String payId = "";
    }
}
