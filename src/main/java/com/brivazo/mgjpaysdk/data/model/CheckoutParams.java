package com.brivazo.mgjpaysdk.data.model;

/**
 * The payment a cashier call is about: its payId and how many modou the buyer spends on it.
 */
public class CheckoutParams {
    private String payId;
    private int modouUse;

    public CheckoutParams setPayId(String payId) {
        this.payId = payId;
        return this;
    }

    public CheckoutParams setModouUse(int modouUse) {
        this.modouUse = modouUse;
        return this;
    }

    public String getPayId() {
        return payId;
    }

    public int getModouUse() {
        return modouUse;
    }
}
