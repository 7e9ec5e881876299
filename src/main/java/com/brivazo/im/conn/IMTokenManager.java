/*
 * Keeps the two tokens the IM connection needs, in one shared instance: an app token, which comes
 * from an account login or is handed in from outside, and an IM token, which is fetched by a
 * second request once the app token is present. authIMToken is the entry point. It reuses a fresh
 * IM token; otherwise it gets the app token first and then converts it. Outcomes go through
 * triggerEvent, which records the status, drops tokens on failure and posts the TokenEvent value.
 * The fields are shared between the caller's thread, main-looper runnables and request callbacks,
 * and the two timestamps decide expiry and the refresh timeout.
 */
package com.brivazo.im.conn;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.EncryptUtil;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.conn.entity.AppTokenMeta;
import com.brivazo.im.conn.entity.IMTokenMeta;
import com.brivazo.im.conn.event.TokenEvent;
import com.brivazo.im.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class IMTokenManager extends IMBaseManager {
    private final String LOG_TAG = "IMTokenManager";
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so that no thread
     * sees a half-built instance.
     */
    private static volatile IMTokenManager mInstance; //两层判断
    /**
     * Starts at 0 and is set only after a usable IM token arrives, so the first authIMToken always
     * treats the token as expired, because now minus 0 is far more than one hour.
     */
    private volatile long lastGetTokenTime = 0;//最后一次刷新token的时间，如果太久就要重新刷新下
    /**
     * Set whenever an app token is supplied or fetched; the five-second check in authIMToken
     * compares against it to tell whether the external refresh answered.
     */
    private volatile long lastRefreshAppTokenTime = 0;//最后一次刷新app主客token的时间
    /**
     * 60*60*1000 = 3,600,000 ms, which is one hour.
     */
    private final long IMTOKEN_EXPIRY_TIME = 60 * 60 * 1000;//token过期的时间
    /**
     * Holds the last value passed to triggerEvent; isRefreshToken reads it so that a second
     * external refresh is not started.
     */
    private String mCurrentStatus;
    private AppTokenMeta.Result appToken;
    private IMTokenMeta.Result imToken;

    public static IMTokenManager getInstance() {
        if (mInstance == null) {
            synchronized (IMTokenManager.class) {
                if (mInstance == null) {
                    mInstance = new IMTokenManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestory() {
        // Zeroing the timestamps makes the next authIMToken treat the IM token as expired and
        // fetch it again.
        lastGetTokenTime = 0;
        mCurrentStatus = null;
        lastRefreshAppTokenTime = 0;
        appToken = null;
        imToken = null;
    }

    public boolean isRefreshToken() {
        // True only while the last event was REFRESHING_APP_TOKEN; any later event, whether
        // success or failure, ends the refreshing state.
        boolean result = (!TextUtils.isEmpty(mCurrentStatus)) && mCurrentStatus.equals(TokenEvent.REFRESHING_APP_TOKEN);
        return result;
    }

    /**
     * 需要预先把app的主客token设置进来
     *
     * @param appToken
     */
    public void initAppToken(AppTokenMeta.Result appToken) {
        this.appToken = appToken;
        // Stamping the time here lets a pending five-second check in authIMToken see that a
        // refresh arrived.
        lastRefreshAppTokenTime = System.currentTimeMillis();
    }

    private void triggerEvent(String tokenEvent) {
        Logger.d(LOG_TAG, "triggerEven:%s", tokenEvent);
        mCurrentStatus = tokenEvent;
        //事件处理
        final int CLEAR_APP_TOKEN = 0;
        final int CLEAR_IM_TOKEN = 1;
        final int CLEAR_TOKEN_DONG_THING = 2;
        int actionFlag;
        // Maps the event to a clearing action: an invalid wireless token or a failed app login
        // clears the app token, a null or failed IM token clears only the IM token, and other
        // events clear nothing.
        switch (tokenEvent) {
            case TokenEvent.ACQUIRE_IM_TOKEN_WIRELESS_TOKEN_INVALID:
                actionFlag = CLEAR_APP_TOKEN;
                break;
            case TokenEvent.ACQUIRE_APP_TOKEN_FAILED:
                actionFlag = CLEAR_APP_TOKEN;
                break;
            case TokenEvent.ACQUIRE_IM_TOKEN_FAILED_NULL:
                actionFlag = CLEAR_IM_TOKEN;
                break;
            default:
                actionFlag = CLEAR_TOKEN_DONG_THING;
                break;
        }
        switch (actionFlag) {
            // With no break, CLEAR_APP_TOKEN falls through to the next case, so clearing the app
            // token also clears the IM token.
            case CLEAR_APP_TOKEN:
                appToken = null;
            case CLEAR_IM_TOKEN:
                imToken = null;
                break;
            default:

        }
        // Posted after the fields are cleared, so a listener that reads getImToken on a failure
        // event sees null.
        MGEvent.postEvent(ctx, TokenEvent.ACTION_INTENT_NAME, TokenEvent.ACTION_KEY, tokenEvent);
    }

    /**
     * 认证IMToken
     */
    public void authIMToken(boolean isMaster) {
        long currentTime = System.currentTimeMillis();
        // Reuse needs a non-empty token and userId and an age under one hour. For example, a token
        // fetched at T is reused by a call at T+59 min and fetched again by a call at T+60 min.
        if (imToken == null || TextUtils.isEmpty(imToken.token) || TextUtils.isEmpty(imToken.userId) ||
                (currentTime - lastGetTokenTime) >= IMTOKEN_EXPIRY_TIME) {//如果IMToken为空，或者上次刷新的距离此次刷新的时间超过了EXPIRY_TIME，则认为是过期
            imToken = null;
            // An app token that is an empty string counts as missing and is set to null.
            if (appToken == null || TextUtils.isEmpty(appToken.token)) {
                Logger.i(LOG_TAG, "#authIMToken# need reqAppAuthToken");
                appToken = null;//防止token为空字符串
                // Only a master caller starts the external refresh, and only when none is running;
                // a non-master caller, or a master call made during a refresh, logs in with the
                // stored credentials instead.
                if (isMaster && !(isRefreshToken())) {
                    //刷新一下本地的用户token
                    Logger.e(LOG_TAG, "authIMToken#本地Token失效,开始刷新主客的token");
                    triggerEvent(TokenEvent.REFRESHING_APP_TOKEN);//任何其他线程都会得知当前正在刷新，但是只有一个在刷新就可以了

                    // The refresh callback is posted to the main Looper, so it runs on the main
                    // thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            APPEntrance.getInstance().getRefreshCallback().onRefresh();
                        }
                    });
                    // Timeout check: if a refresh starts at T and onRefreshSign arrives at T+2 s,
                    // the gap is 3 s and nothing happens. If nothing arrives, the gap is over 5 s
                    // and the refresh is reported as failed, which also clears both tokens.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastRefreshAppTokenTime > 5 * 1000) {
                                Logger.e(LOG_TAG, "authIMToken#刷新主客Token失败..");
                                triggerEvent(TokenEvent.ACQUIRE_APP_TOKEN_FAILED);
                            }
                        }
                    }, 5 * 1000);
                } else {
                    reqAppAuthToken();
                }
            } else {
                //token没问题的时候还是要进行后续操作
                Logger.i(LOG_TAG, "#authIMToken# need convertIMToken");
                // A valid app token skips the login and goes straight to the IM token request.
                convertIMToken();
            }
        } else {
            // A reused token is still announced, so listeners that are waiting get a success
            // event.
            triggerEvent(TokenEvent.ACQUIRE_IM_TOKEN_SUCCESS);
        }
    }

    /********
     * 1
     * 认证
     ********/
    private void reqAppAuthToken() {
        String pUserName = IMLoginManager.getInstance().getUserName();
        String pPwd = IMLoginManager.getInstance().getUserPwd();
        // Throws instead of posting a token event, so a caller of authIMToken on the login path
        // gets an unchecked exception when the credentials are empty.
        if (TextUtils.isEmpty(pUserName) || TextUtils.isEmpty(pPwd)) {
            //此方法是逻辑error,请检查传参
            throw new IllegalArgumentException("IMTokenManager#reqAppAuthToken error,cause by userName/pwd is empty");
        }
        Map<String, String> getParams = new HashMap<>();
        getParams.put("username", pUserName);
        // The password is sent after passing through strToMD5, not as it was entered.
        getParams.put("password", EncryptUtil.instance().strToMD5(pPwd));

        BaseApi.getInstance().post("https://www.shop.example/nmapi/user/v6/account/login", getParams, AppTokenMeta.class, true, new UICallback<AppTokenMeta>() {
            @Override
            public void onSuccess(AppTokenMeta appTokenMeta) {
                Logger.d(LOG_TAG, "reqAppAuthToken#onSuccess--appToken-->%s", appTokenMeta);
                lastRefreshAppTokenTime = System.currentTimeMillis();
                // getResult never returns null, so appToken is non-null here, though its fields
                // may be empty.
                appToken = appTokenMeta.getResult();
                // Stores uid and sign in BaseApi right after login, before convertIMToken sends
                // its request without parameters.
                BaseApi.getInstance().setUserInfo(true, appToken.uid, appToken.sign);
                //初始成功后继续请求
                convertIMToken();
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.e(LOG_TAG, "reqAppAuthToken#onFailure--appToken--(%d,%s)", code, msg);
                triggerEvent(TokenEvent.ACQUIRE_APP_TOKEN_FAILED);
            }
        });
    }

    /********
     * 2
     * 刷新IMToken
     ********/
    private void convertIMToken() {
        Logger.d(LOG_TAG, "convertIMToken .... start");
        BaseApi.getInstance().post("https://www.chat.example/app/im/v1/auth/iauth", null, IMTokenMeta.class, true, new UICallback<IMTokenMeta>() {

            @Override
            public void onSuccess(IMTokenMeta imTokenMeta) {
                Logger.d(LOG_TAG, "convertIMToken#onSuccess--imToken-->%s", imTokenMeta.getResult());
                imToken = imTokenMeta.getResult();
                onRefreshIMTokenSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.e(LOG_TAG, "convertIMToken#onFailure--imToken--(%d,%s)", code, msg);
                onRefreshIMTokenFailure(code, msg);
            }
        });
        Logger.d(LOG_TAG, "convertIMToken .... end");
    }

    private void onRefreshIMTokenSuccess() {
        // A result is usable only if it has a token and a service host; authIMToken also needs
        // userId before it will reuse the token.
        if (imToken == null || TextUtils.isEmpty(imToken.token) || TextUtils.isEmpty(imToken.serviceHost)) {
            Logger.e(LOG_TAG, "onRefreshIMTokenSuccess,but token is null");
            triggerEvent(TokenEvent.ACQUIRE_IM_TOKEN_FAILED_NULL);
            return;
        }
        // Only a usable token starts the one-hour expiry window.
        lastGetTokenTime = System.currentTimeMillis();
        triggerEvent(TokenEvent.ACQUIRE_IM_TOKEN_SUCCESS);
    }

    private void onRefreshIMTokenFailure(int code, String msg) {
        Logger.e(LOG_TAG, "onRefreshIMTokenFailure %d,%s", code, msg);
        /*********
         * 刷新无线的token服务，如果失败的话，考虑要不要重新拉取
         *********/
        if (code == 1022) {
            // Failure code 1022 is reported as an invalid wireless token, which clears both
            // tokens; any other code clears only the IM token.
            triggerEvent(TokenEvent.ACQUIRE_IM_TOKEN_WIRELESS_TOKEN_INVALID);
        } else {
            triggerEvent(TokenEvent.ACQUIRE_IM_TOKEN_FAILED_NULL);
        }
    }

    public IMTokenMeta.Result getImToken() {
        return imToken;
    }

    public String getCurrentStatus() {
        return mCurrentStatus;
    }

    public void onTokenError() {
        // Clearing only the IM token keeps the app token, so the next authIMToken goes straight to
        // convertIMToken.
        imToken = null;
    }

    public void onRefreshSign(String userId, String token) {
        Logger.d(LOG_TAG, "onRefreshSign userId:%s", userId);
        // Stamping the time first stops the pending five-second check in authIMToken from
        // reporting failure. When the object already exists, the old sign is kept and only token
        // and uid are replaced.
        lastRefreshAppTokenTime = System.currentTimeMillis();
        if (appToken == null) {
            appToken = new AppTokenMeta.Result(userId, token);
        } else {
            appToken.token = token;
            appToken.uid = userId;
        }
        // Goes straight to the IM token request with the new app token.
        convertIMToken();
    }
}
