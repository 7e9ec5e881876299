/*
 * Holds the parameters for the wechatPay payment type, built only through the nested Builder. The
 * Builder's constructor requires payId and userInfo. modouUse is optional and stays 0 unless it is
 * set. The private constructor copies these values and always sets paymentType to wechatPay.
 */
package com.brivazo.mgjpaysdk.instance.pay.factory.payment;

import com.brivazo.mgjpaysdk.data.auth.UserInfo;

public class WeChatPayParams extends BasePayParams {

    private WeChatPayParams(Builder builder){
        payId = builder.payId;
        userInfo = builder.userInfo;
        modouUse = builder.modouUse;

        paymentType = PaymentType.wechatPay;
    }

    public static class Builder implements IBuilder{

        private String  payId;
        private UserInfo userInfo;
        private int     modouUse;

        public Builder(String payId, UserInfo userInfo) {
            this.payId = payId;
            this.userInfo = userInfo;
        }

        public Builder setModouUse(int modouUse){
            this.modouUse = modouUse;

            return this;
        }

        @Override
        public BasePayParams build() {
            return new WeChatPayParams(this);
        }
    }
}
