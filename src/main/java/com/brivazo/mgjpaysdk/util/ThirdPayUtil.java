/*
 * Lazily created singleton that caches one WeChat IWXAPI handle. On the first call with a non-null
 * context, getWeixin reads the app id from the "key_wx_appid" meta-data, creates the API on the
 * application context, registers it and caches it. Every later call returns that cached handle,
 * and a call with a null context before any creation returns null.
 */
package com.brivazo.mgjpaysdk.util;

import android.content.Context;

import com.ixronex.utils.MetaDataReader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ThirdPayUtil {

    private static ThirdPayUtil mInstance;

    private IWXAPI mWxApi;

    private ThirdPayUtil() {

    }

    public static ThirdPayUtil instance() {
        if (mInstance == null) {
            mInstance = new ThirdPayUtil();
        }
        return mInstance;
    }

    public IWXAPI getWeixin(Context ctx) {
        if (ctx != null) {
            // The app id is read on every call but used only when the handle is first created;
            // later calls ignore it.
            String wxAppId = MetaDataReader.readStringMetaDataFromApplication(ctx.getApplicationContext(), "key_wx_appid");
            if (mWxApi == null) {
                mWxApi = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), wxAppId, true);
                mWxApi.registerApp(wxAppId);
            }
        }
        return mWxApi;
    }

}
