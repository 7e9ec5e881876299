/*
 * Wraps the checkout reply. getResult and getAliPayToken create and store an empty object the
 * first time the reply lacks one. weChatToken starts as an empty token instead, so both channels
 * can be read without a null check on the container.
 */
package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;
import com.brivazo.mgjpaysdk.data.token.AliPayToken;

/**
 * A payment handed to an outside app: the wallet's signed order or WeChat's prepay token.
 */
public class CheckOutData extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private AliPayToken aliPayToken;
        public WeChatToken weChatToken = new WeChatToken();

        public AliPayToken getAliPayToken() {
            if (aliPayToken == null) {
                aliPayToken = new AliPayToken();
            }
            return aliPayToken;
        }
    }

    public static class WeChatToken {
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * Read directly as a field, and 0 when the reply gave none.
         */
        public long timestamp;
        private String packageValue;
        private String sign;

        /**
         * The token's string getters return the stored value as is, so a missing field reads as
         * null here, not as an empty string.
         */
        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }
    }
}
