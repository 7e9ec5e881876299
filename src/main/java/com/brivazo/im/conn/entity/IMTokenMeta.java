package com.brivazo.im.conn.entity;

import com.bellano.model.MGBaseData;

/**
 * The iauth answer: the IM token, the IM user id, the IM server ("priorIP:backupIP:port") and the upload key.
 */
public class IMTokenMeta extends MGBaseData {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        public String token;
        public String userId;
        public String serviceHost;
        public String dao;

        @Override
        public String toString() {
            return "IMToken{userId='" + userId + "', serviceHost='" + serviceHost + "'}";
        }
    }
}
