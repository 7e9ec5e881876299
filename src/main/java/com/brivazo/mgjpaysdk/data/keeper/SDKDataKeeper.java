/*
 * Holds process-wide cashier state: a pid, a pay listener, and the current UserInfo. That UserInfo
 * must be set through initUserInfo before it is read or its sign is refreshed.
 */
package com.brivazo.mgjpaysdk.data.keeper;

import android.text.TextUtils;

import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpfbasesdk.utils.CheckUtils;

public class SDKDataKeeper {

    private static volatile SDKDataKeeper instance = null;
    public String pid;
    public OnPayListener deskOnPayListener;
    private UserInfo deskUserInfo;

    private SDKDataKeeper() {}

    /**
     * The instance field is volatile, so the double-checked lazy creation publishes a fully built
     * object to other threads.
     */
    public static SDKDataKeeper ins() {
        if (instance == null) {
            synchronized (SDKDataKeeper.class) {
                if (instance == null) {
                    instance = new SDKDataKeeper();
                }
            }
        }
        return instance;
    }

    public void initUserInfo(UserInfo userInfo) {
        deskUserInfo = userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        if(deskUserInfo == null) {
            // When nothing was set, this hands an exception to CheckUtils.throwExceptionIfDebug.
            // If that call returns, null is returned.
            CheckUtils.throwExceptionIfDebug(new RuntimeException("userInfo must be inited first!!!"));
        }
        return deskUserInfo;
    }

    /**
     * Null or empty signs are ignored. A non-empty sign requires initUserInfo to have run first,
     * or the call fails with a NullPointerException.
     */
    public void refreshSign(String sign) {
        if(!TextUtils.isEmpty(sign)) {
            deskUserInfo.refreshSign(sign);
        }
    }
}
