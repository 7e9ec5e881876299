package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

/**
 * An SMS code was sent: the trade mark that the resend and the payment carry, and a line about the
 * channel that sent it.
 */
public class TradeMarkData extends MGBaseData {
    private Result result;

    public TradeMarkData() {
    }

    public TradeMarkData(Result result) {
        this.result = result;
    }

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private String tradeMark;
        private String channelDes;

        public String getTradeMark() {
            return tradeMark == null ? "" : tradeMark;
        }

        public String getChannelDes() {
            return channelDes == null ? "" : channelDes;
        }
    }
}
