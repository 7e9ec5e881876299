/*
 * Holds the data shared by every payment-parameter subclass. Each subclass constructor fills these
 * protected fields from its own Builder. IBuilder lets the factory build any subclass in the same
 * way.
 */
package com.brivazo.mgjpaysdk.instance.pay.factory.payment;

import com.brivazo.mgjpaysdk.data.auth.UserInfo;

public abstract class BasePayParams {

    public PaymentType paymentType;
    protected UserInfo userInfo;
    protected String payId;
    protected int    modouUse;

    public interface IBuilder{
        BasePayParams build();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getPayId() {
        return payId;
    }

    public int getModouUse() {
        return modouUse;
    }
}
