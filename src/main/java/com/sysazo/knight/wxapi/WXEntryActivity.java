/*
 * Receives WeChat SDK callbacks: the IWXAPI created in onCreate dispatches each intent to onReq or
 * onResp, and onNewIntent reuses it when the activity already exists. A type 1 response is handled
 * as a login answer and rebroadcast, a type 2 response as a share result passed to MGShareManager,
 * and every response closes the activity.
 */
package com.sysazo.knight.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.sysazo.knight.Base.KNApp;
import com.bellano.activity.MGBaseAct;
import com.brivazo.mgshare.MGShareManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends MGBaseAct implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXEntryActivity";

    private IWXAPI api;
    private int mCurShareType ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent in step with the newest delivery before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

        // The scene of a request WeChat sends (the app's own shares never come here): scene 1 maps
        // to "weixinFriendQuan" and anything else to "weixinFriend".
        if(req instanceof SendMessageToWX.Req){
            mCurShareType = ((SendMessageToWX.Req)req).scene ;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
       if (baseResp.getType() == 1) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            if (null != resp) {
                // The answer goes out as a broadcast under the action name held in KNApp, carrying
                // the error code as "weixin_result" and the authorization code as
                // "weixin_oauth_code".
                String loginBroadCast = KNApp.sApp.mWeixinLoginActionCode;
                Intent intent = new Intent(loginBroadCast);
                intent.putExtra("weixin_result", resp.errCode);
                intent.putExtra("weixin_oauth_code", resp.code);
                sendBroadcast(intent);
            }
        }

        if (baseResp.getType() == 2) {
            // The answer carries back the request's transaction, which the share layer starts with its target.
            mCurShareType = baseResp.transaction != null && baseResp.transaction.startsWith("weixinFriendQuan") ? 1 : 0;
            // 0 reports success with code -1, -2 (the SDK's user-cancel code) reports failure with
            // code 0, and any other error reports failure with code 1.
            if (baseResp.errCode == 0) {
                MGShareManager.instance(WXEntryActivity.this).notifyShareResult(
                        true,
                        -1,
                        "",
                        (mCurShareType == 1 ? "weixinFriendQuan"
                                : "weixinFriend"));
            } else if (baseResp.errCode == -2) {
                MGShareManager.instance(WXEntryActivity.this).notifyShareResult(
                        false,
                        0,
                        "",
                        (mCurShareType == 1 ? "weixinFriendQuan"
                                : "weixinFriend"));
            } else {
                MGShareManager.instance(WXEntryActivity.this).notifyShareResult(
                        false,
                        1,
                        "",
                        (mCurShareType == 1 ? "weixinFriendQuan"
                                : "weixinFriend"));
            }
        }

        // Responses of any type end the activity, while onReq leaves it open.
        WXEntryActivity.this.finish();
    }
}
