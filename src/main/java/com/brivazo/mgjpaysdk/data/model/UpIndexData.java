/*
 * Holds the UnionPay entry reply. getResult and each getter replace a missing value with an empty
 * one, so callers read "" or an empty list instead of null.
 */
package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

/**
 * UnionPay entry: the order, its price, a notice and the cards bound for UnionPay.
 */
public class UpIndexData extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private ArrayList<BankCardItem> bindList;
        private String orderDesc;
        private String finalPrice;
        private String notice;

        public ArrayList<BankCardItem> getBindList() {
            // The empty list is stored in the field, so cards added to the returned list stay in
            // the result.
            if (bindList == null) {
                bindList = new ArrayList<>();
            }
            return bindList;
        }

        public String getOrderDesc() {
            return orderDesc == null ? "" : orderDesc;
        }

        public String getFinalPrice() {
            return finalPrice == null ? "" : finalPrice;
        }

        public String getNotice() {
            return notice == null ? "" : notice;
        }
    }
}
