package com.sysazo.knight.Base;

import com.bellano.model.MGBaseData;

/**
 * A push payload (NotificationReceiver): result.data holds the push's type, id, title, content and
 * the link its notification opens. A payload without result or data reads as an empty push.
 */
public class KNNotifyData extends MGBaseData {

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private Data data;

        public Data getData() {
            if (data == null) {
                data = new Data();
            }
            return data;
        }
    }

    public static class Data {
        private int pushType;
        private String pushid;
        private String title;
        private String content;
        private String uri;

        public int getPushType() {
            return pushType;
        }

        public String getPushid() {
            return pushid;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUri() {
            return uri;
        }
    }
}
