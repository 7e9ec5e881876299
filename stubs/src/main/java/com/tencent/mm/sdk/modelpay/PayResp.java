// Stand-in for the old WeChat SDK's PayResp: the answer to a PayReq, delivered to the app's
// .wxapi.WXPayEntryActivity. errCode 0 = paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
