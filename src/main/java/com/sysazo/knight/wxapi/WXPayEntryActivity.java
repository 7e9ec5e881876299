package com.sysazo.knight.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivazo.mgjpaysdk.util.ThirdPayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's answer to a pay request and hands it to the pay SDK the way its PayTask
 * listens for it: broadcast "weixin_action" with the answer's errCode in "weixin_result"
 * (0 paid, -2 cancelled, other failed). Shows nothing and finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdPayUtil.instance().getWeixin(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ThirdPayUtil.instance().getWeixin(this).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == PayReq.TYPE) {
            Intent intent = new Intent("weixin_action");
            intent.setPackage(getPackageName());
            intent.putExtra("weixin_result", resp.errCode);
            sendBroadcast(intent);
        }
    }
}
