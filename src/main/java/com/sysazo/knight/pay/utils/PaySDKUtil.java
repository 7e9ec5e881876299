/*
 * Opens a payment SDK's cashier desk for a set of orders, and separately fetches a pay request
 * from a server endpoint. A lazily created shared instance sits beside a static SDK-initialised
 * flag. gotoCashierDest first records the order list, multi-shop flag and modou amount in the
 * ShortcutpayData singleton. It then initialises the SDK once, builds a UserInfo from the current
 * user's id, sign and a stored password-free preference, and hands it to
 * SDKInstance.gotoCashierDesk. createPayRequest is an independent path that sends the order id and
 * list flag through a BaseApi get call and delivers the parsed MGPayRequestData to the caller's
 * UICallback.
 */
package com.sysazo.knight.pay.utils;

import android.app.Activity;
import android.content.Context;

import com.ixronex.utils.MGInfo;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.pay.data.MGPayRequestData;
import com.sysazo.knight.pay.data.ShortcutpayData;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.bellano.app.MGApp;
import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpaysdk.data.model.PayType;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpaysdk.data.sys.SDKParams;
import com.brivazo.mgjpaysdk.instance.SDKInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaySDKUtil {
    private static final String PAY_API = "https://api.shop.example/nmapi/trade/v2/standard/createPayRequest";
    private static PaySDKUtil mInstance = null;
    private OnJumpDoneListener onJumpDoneListener;
    /**
     * Static, so one flag serves the whole process and can be read from outside; it becomes true
     * only after SDKInstance.init has been called.
     */
    public static boolean isInitPaySdk = false;

    /**
     * 设置跳转完成监听
     */
    public void setOnJumpDoneListener(OnJumpDoneListener onJumpDoneListener) {
        this.onJumpDoneListener = onJumpDoneListener;
    }

    private PaySDKUtil() {

    }

    public static PaySDKUtil instance() {
        if (mInstance == null) {
            mInstance = new PaySDKUtil();
        }
        return mInstance;
    }

    private void initPaySDK(Context context) {
        if (!isInitPaySdk) {
            SDKParams params = null;
            // If building the params throws, params stays null and the flag stays false, so the
            // next call tries initialisation again.
            try {
                params = new SDKParams.Builder().setVersion(MGInfo.getVersionCode(MGApp.sApp)).
                        setCpsSource(MGInfo.getCpsSource(MGApp.sApp)).setSource(MGInfo.getSource(MGApp.sApp)).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (params != null) {
                SDKInstance.instance(context).init(params);
                isInitPaySdk = true;
            }
        }
    }

    public void gotoCashierDest(final Activity act, ArrayList<String> orderIdList, boolean hasMultiShops, int modouUse, boolean isFromOrderList, PayType payType, String payId, OnPayListener payListener) {

        // The order data is stored before the empty-list check below, so it is replaced even when
        // no cashier desk is opened.
        ShortcutpayData.getInstance().mOrderIdList = orderIdList;
        ShortcutpayData.getInstance().mHasMultiShops = hasMultiShops;
        ShortcutpayData.getInstance().mModouUse = modouUse;

        PaySDKUtil.instance().initPaySDK(act);
        if (orderIdList == null || orderIdList.size() < 1) {
            return;
        }
        String orderId = orderIdList.get(0);

        // The refresh listener lets the SDK ask KNUserManager for a new sign; password-free
        // defaults to true when no preference has been stored.
        UserInfo mUserInfo = new UserInfo(KNUserManager.getInstance(act).getUserId(), KNUserManager.getInstance(act).getSign(), MGPreferenceManager.instance().getBoolean("freePassWordEnable", true), new UserInfo.OnNeedRefreshListener() {
            @Override
            public void refresh() {
                KNUserManager.getInstance(act).refreshSign();
            }
        });
        // Without a listener the cashier desk is not opened, even though the SDK has already been
        // initialised above.
        if (payListener != null) {
            SDKInstance.gotoCashierDesk(act, payId, modouUse, payType, "sysazo", payListener, mUserInfo);
        }
    }

    public void createPayRequest(final String orderId, final boolean isFromOrderList, final com.bellano.api.UICallback<MGPayRequestData> callback) {

        Map<String, String> para = new HashMap<String, String>();
        para.put("orderId", orderId);
        para.put("isFromOrderList", String.valueOf(isFromOrderList));
        BaseApi.getInstance().get(PAY_API, para, MGPayRequestData.class, true, callback);
    }

    public interface OnJumpDoneListener {
        void onJumpDone();
    }
}
