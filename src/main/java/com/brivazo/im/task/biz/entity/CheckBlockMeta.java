package com.brivazo.im.task.biz.entity;

import com.bellano.model.MGBaseData;

/**
 * The isBlock answer: whether chatting with a user or shop is blocked.
 */
public class CheckBlockMeta extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        public boolean isBlock;
    }
}
