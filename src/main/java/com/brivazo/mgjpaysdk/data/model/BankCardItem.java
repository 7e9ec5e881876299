/*
 * Holds one bound card's bind id, bank name and card number, and each getter turns a missing value
 * into an empty string.
 */
package com.brivazo.mgjpaysdk.data.model;

/**
 * A card the user has bound for UnionPay.
 */
public class BankCardItem {
    private String bindId;
    private String bankName;
    private String cardNo;

    public String getBindId() {
        return bindId == null ? "" : bindId;
    }

    public String getBankName() {
        return bankName == null ? "" : bankName;
    }

    public String getCardNo() {
        return cardNo == null ? "" : cardNo;
    }
}
