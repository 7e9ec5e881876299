/*
 * Holds one lazily created, process-wide UserInfo: init stores it, getCurrentUserInfo reads it and
 * refreshSign updates its sign, so init must come first.
 */
package com.brivazo.mgjpaysdk.util;

import android.text.TextUtils;

import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpfbasesdk.utils.CheckUtils;

@Deprecated
public class UserManager {
    private static UserManager mInstance;
    private UserInfo mUserInfo;

    private UserManager() {

    }

    @Deprecated
    public static UserManager instance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    @Deprecated
    public void init(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Deprecated
    public UserInfo getCurrentUserInfo() {
        // A missing UserInfo is handed to CheckUtils.throwExceptionIfDebug, and the null is still
        // returned if that call returns.
        if (mUserInfo == null) {
            CheckUtils.throwExceptionIfDebug(new RuntimeException("userInfo must be inited first!!!"));
        }
        return mUserInfo;
    }

    @Deprecated
    public void refreshSign(String sign) {
        // Empty or null signs are ignored; a non-empty sign before init dereferences a null
        // mUserInfo.
        if (!TextUtils.isEmpty(sign)) {
            mUserInfo.refreshSign(sign);
        }
    }
}
