package com.sysazo.knight.profile.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of a like or unlike: how many users now like the peer.
 */
public class LikeActionData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
