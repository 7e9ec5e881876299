// Stand-in for the WeChat app behind the old WeChat SDK (an outside app and service). It is
// "installed" only when the system property stub.wechat.supportApi holds the API level it
// supports. sendReq answers like the app would: it starts the calling app's
// <package>.wxapi.WXEntryActivity (sign-in, share) or <package>.wxapi.WXPayEntryActivity (pay) with
// the answer, which IWXAPI.handleIntent turns back into a BaseResp for the handler.
//   sign-in and share: errCode from the system property stub.wechat.errCode (default 0, done);
//     a done sign-in carries a fresh one-time code.
//   pay: errCode -1 (not paid) unless a test calls setNextPayErrCode first.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAppStandIn implements IWXAPI {
    private static final String TAG = "WXAppStandIn";
    private static final String EXTRA_TYPE = "wx_resp_type";
    private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    private static final String EXTRA_ERR_STR = "wx_resp_err_str";
    private static final String EXTRA_TRANSACTION = "wx_resp_transaction";
    private static final String EXTRA_CODE = "wx_resp_code";
    private static final String EXTRA_STATE = "wx_resp_state";
    private static final String EXTRA_PREPAY_ID = "wx_resp_prepay_id";

    private static Integer sNextPayErrCode;

    private final Context mContext;
    private String mAppId;

    WXAppStandIn(Context context, String appId) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
    }

    /** For tests only: the errCode of the next payment answer (0 = paid). Used once. */
    public static synchronized void setNextPayErrCode(int errCode) {
        sNextPayErrCode = errCode;
    }

    private static synchronized int takePayErrCode() {
        int code = sNextPayErrCode != null ? sNextPayErrCode : -1;
        sNextPayErrCode = null;
        return code;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        return getWXAppSupportAPI() > 0;
    }

    @Override
    public int getWXAppSupportAPI() {
        try {
            return Integer.parseInt(System.getProperty("stub.wechat.supportApi", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        final Intent answer = new Intent();
        answer.putExtra(EXTRA_TYPE, req.getType());
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        int errCode;
        String entry = ".wxapi.WXEntryActivity";
        // WeChat checks the signed order before paying. Here appId, partnerId, nonceStr,
        // timeStamp, packageValue and sign are never read, only prepayId is echoed back, and the
        // result comes from setNextPayErrCode alone.
        if (req instanceof PayReq) {
            entry = ".wxapi.WXPayEntryActivity";
            errCode = takePayErrCode();
            answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        } else if (req instanceof SendAuth.Req || req instanceof SendMessageToWX.Req) {
            try {
                errCode = Integer.parseInt(System.getProperty("stub.wechat.errCode", "0").trim());
            } catch (NumberFormatException e) {
                errCode = -1;
            }
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (errCode == 0) {
                    answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                }
            }
        } else {
            return false;
        }
        answer.putExtra(EXTRA_ERR_CODE, errCode);
        if (errCode != 0) {
            answer.putExtra(EXTRA_ERR_STR, errCode == -2 ? "cancelled" : "failed");
        }
        String pkg = mContext.getPackageName();
        answer.setComponent(new ComponentName(pkg, pkg + entry));
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mContext.getPackageManager().resolveActivity(answer, 0) == null) {
                    Log.w(TAG, "no " + answer.getComponent().getClassName() + " to answer " + mAppId);
                    return;
                }
                mContext.startActivity(answer);
            }
        });
        return true;
    }

    /**
     * Only answers that this class itself put in an intent are read, and only onResp is ever
     * called. The SDK's handleIntent also passes requests that WeChat sends to the app on to
     * onReq.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == SendMessageToWX.TYPE) {
            resp = new SendMessageToWX.Resp();
        } else if (type == PayReq.TYPE) {
            PayResp pay = new PayResp();
            pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            resp = pay;
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
