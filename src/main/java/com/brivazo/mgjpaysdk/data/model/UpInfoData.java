package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

/**
 * A UnionPay card ready to pay with: its bank, type (1 debit, 2 credit), masked number and phone,
 * and the payment record (outPayId) the next calls use.
 */
public class UpInfoData extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        public int cardType;
        private String bankId;
        private String bankName;
        private String cardNo;
        private String mobile;
        private String outPayId;
        private String protocolUrl;

        public String getBankId() {
            return bankId == null ? "" : bankId;
        }

        public String getBankName() {
            return bankName == null ? "" : bankName;
        }

        public String getCardNo() {
            return cardNo == null ? "" : cardNo;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public String getOutPayId() {
            return outPayId == null ? "" : outPayId;
        }

        public String getProtocolUrl() {
            return protocolUrl == null ? "" : protocolUrl;
        }
    }
}
