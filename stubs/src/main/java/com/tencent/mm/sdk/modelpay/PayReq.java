// Stand-in for the old WeChat SDK's PayReq (in-app payment, type 5). The stand-in WeChat app
// never pays one unless a test sets it (see openapi.WXAppStandIn.setNextPayErrCode).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return TYPE;
    }
}
