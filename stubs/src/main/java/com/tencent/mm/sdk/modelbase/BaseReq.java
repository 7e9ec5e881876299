// Stand-in for the old WeChat SDK's BaseReq (package com.tencent.mm.sdk, not served; Maven
// Central has only the renamed com.tencent.mm.opensdk). A request the app sends with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
