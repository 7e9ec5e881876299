/*
 * Holds the parameters for the moguPay payment type, adding a MoguPayType sub-type and an optional
 * bind id to the common fields. The nested Builder takes type, payId and userInfo up front, and
 * modouUse and bindId can be chained in. build copies all of these into a new instance whose
 * paymentType is always moguPay.
 */
package com.brivazo.mgjpaysdk.instance.pay.factory.payment;

import com.brivazo.mgjpaysdk.data.auth.UserInfo;

public class MoguPayParams extends BasePayParams {

    private MoguPayType type;
    private String bindId;

    private MoguPayParams(Builder builder){
        payId = builder.payId;
        userInfo = builder.userInfo;
        modouUse = builder.modouUse;
        type = builder.type;
        bindId = builder.bindId;

        paymentType = PaymentType.moguPay;
    }

    public MoguPayType getType() {
        return type;
    }

    public String getBindId(){
        // A bind id that was never set on the builder comes back as an empty string, so callers
        // never get null from this getter.
        return bindId == null? "" : bindId;
    }

    public static class Builder implements IBuilder{

        private String        payId;
        private UserInfo      userInfo;
        private int           modouUse;
        private MoguPayType   type;
        private String        bindId;

        /**
         * modouUse defaults to 0 and bindId to null until their setters are called.
         */
        public Builder(MoguPayType type, String payId, UserInfo userInfo) {
            this.type = type;
            this.payId = payId;
            this.userInfo = userInfo;
        }

        public Builder setModouUse(int modouUse){
            this.modouUse = modouUse;

            return this;
        }

        public Builder setBindId(String bindId){
            this.bindId = bindId;

            return this;
        }

        @Override
        public BasePayParams build() {
            return new MoguPayParams(this);
        }
    }
}
