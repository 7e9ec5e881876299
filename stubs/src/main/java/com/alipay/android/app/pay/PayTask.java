// Stand-in for an old wallet SDK's PayTask (com.alipay.android.app.pay; not on Maven Central, and
// the wallet app and its payment service can't be had). pay(order) answers on the main looper the
// way the SDK's listener expects: resultStatus "9000" goes to onPaySuccess, any other to
// onPayFailed ("4001" for an order string without partner, out_trade_no, total_fee or sign,
// "6001" cancelled, "4000" failed). No payment is ever made: the answer is "4000" (not paid)
// unless a test calls setNextResultStatus first.
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    private static String sNextResultStatus;

    private final Activity mActivity;
    private final OnPayListener mListener;

    public PayTask(Activity activity, OnPayListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /** For tests only: the resultStatus of the next pay() answer ("9000" = paid). Used once. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = sNextResultStatus != null ? sNextResultStatus : "4000";
        sNextResultStatus = null;
        return status;
    }

    public void pay(final String orderInfo) {
        Map<String, String> order = parse(orderInfo);
        final String status;
        final String memo;
        if (isEmpty(order.get("partner")) || isEmpty(order.get("out_trade_no"))
                || isEmpty(order.get("total_fee")) || isEmpty(order.get("sign"))) {
            status = "4001";
            memo = "order data error";
        } else {
            status = takeResultStatus();
            memo = "9000".equals(status) ? "paid" : ("6001".equals(status) ? "cancelled" : "not paid");
        }
        final String result = orderInfo + "&success=\"" + "9000".equals(status) + "\"";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if ("9000".equals(status)) {
                    mListener.onPaySuccess(mActivity, status, memo, result);
                } else {
                    mListener.onPayFailed(mActivity, status, memo, result);
                }
            }
        });
    }

    /** Reads an order string of the form k1="v1"&k2="v2". */
    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new HashMap<String, String>();
        if (orderInfo == null) {
            return map;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0 || "null".equals(value);
    }
}
