/*
 * Keeps the app's login session. The current user is stored as JSON in SharedPreferences, the
 * session cookies are pushed into the WebView cookie store, and one registered listener hears
 * about each outcome. A login or register response enters through loginComplete(LoginData) or
 * registerComplete(LoginData), which set mCookies first and then pass the user on: updateLoginUser
 * persists the user, the cookie keys and domains are saved, syncWebCookie runs, and the listener
 * is called. refreshSign fetches a new sign and token and applies them through updateSign; if that
 * fetch fails, it logs out. Logout goes through logoutComplete and clearLoginInfo, which write an
 * empty user and overwrite the web cookies by their saved keys and domains.
 */
package com.sysazo.knight.Base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.MGDebug;
import com.google.gson.Gson;
import com.sysazo.knight.R;
import com.sysazo.knight.login.api.LoginApi;
import com.sysazo.knight.login.data.KNSignData;
import com.sysazo.knight.login.data.LoginData;
import com.bellano.api.BaseApi;
import com.bellano.api.RawCallback;
import com.bellano.api.UICallback;
import com.bellano.app.MGApp;
import com.bellano.notification.MGPushManager;
import com.bellano.view.PinkToast;
import com.brivazo.bigandroid.BigAndroidSDK;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KNUserManager {
    /**
     * Callbacks for the single listener held by the manager, covering login, cancel, logout and
     * register results.
     */
    public interface OnLogNotifyListener {
        public void onLoginSuccess(KNUserData user);

        public void onLoginCancel();

        public void onLoginErr(String errMess);

        public void onLogoutSuccess();

        public void onLogoutErr(String errMess);

        public void onRegisterSuccess(KNUserData user);

        public void onRegisterErr(String errMess);
    }

    private static final String TAG = "MGUserManager";

    public static final String USER_PREFERENCE_NAME = "com.cyvolia.client";

    public static final String WEB_COOKIE_KEY = "WebCookieKey";

    public static final String WEB_COOKIE_DOMAIN = "WebCookieDomain";

    /**
     * Joins the cookie key and domain lists into one preference string. getPreferencesList splits
     * on the escaped regex "\\^#", because an unescaped ^ would be read as an anchor.
     */
    public static final String STR_DIVIDER = "^#";

    public static final String DEFAULT_VALUE = "";

    public static final int DEFAULT_VALUE_INT = 0;

    public static final boolean DEFAULT_VALUE_BOOLEAN = false;

    private static KNUserManager mInstance = null;

    /**
     * In-memory copy of the user. checkLogin loads it from preferences when it is null, and
     * getToken reads only this copy.
     */
    private KNUserData mLoginUserData = null;

    private static final String keyLoginUser = "key_login_user";

    private static final String keyCookie = "key_cookie_login_data";

    private SharedPreferences mPreferences = null;

    /**
     * Recomputed by checkLogin on every isLogin call, so it follows the stored sign rather than
     * just the last login event.
     */
    private boolean mIsLogin = false;

    private Gson mGsonTool = null;

    private CookieSyncManager mCookieSyncManager = null;

    private CookieManager mCookieManager = null;

    private OnLogNotifyListener mLogNotifyListener = null;

    private Context mContext;

    /**
     * Cookies from the latest login, register or sign response. updateLoginUser and syncWebCookie
     * both read them, and clearLoginInfo sets them to null.
     */
    private ArrayList<LoginData.CookieInfo> mCookies;

    /**
     * Keeps the application context rather than ctx itself, so this long-lived singleton does not
     * hold on to an Activity.
     */
    private KNUserManager(Context ctx) {
        mPreferences = ctx.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        mGsonTool = new Gson();
        if (ctx != null) {
            mContext = ctx.getApplicationContext();
        }
    }

    /**
     * Double-checked creation. The ctx argument is used only on the first call, and the contexts
     * passed in later calls are ignored.
     */
    public static KNUserManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (KNUserManager.class) {
                if (mInstance == null) {
                    mInstance = new KNUserManager(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * Only the first listener is kept. Later calls leave it in place and only log.
     */
    public void setOnLogNotifyListener(OnLogNotifyListener listener) {
        if (mLogNotifyListener == null) {
            mLogNotifyListener = listener;
        } else {
            MGDebug.e(TAG, "Invalid setting");
            MGDebug.e(TAG, "Because we only set this 'OnLogNotifyListener' in Application once");
        }
    }

    private int mRequestCode = -1;

    /**
     * Set while a getSign request is in flight, so a second refreshSign call does nothing. Both
     * callbacks clear it.
     */
    private boolean mIsGettingSign = false;

    public static final int REQUEST_INVALID = -1;

    public static final String KEY_CLIENT_ID = "key_client_id";

    public int getmRequestCode() {
        return mRequestCode;
    }

    public void setmRequestCode(int mRequestCode) {
        this.mRequestCode = mRequestCode;
    }

    /**
     * Goes through getUserData, which parses preferences on each call, so the value reflects the
     * last committed user rather than mLoginUserData.
     */
    public String getUserId() {
        return getUserData() == null ? null : getUserData().getUserId();
    }

    public String getUname() {
        return getUserData() == null ? null : getUserData().getUname();
    }

    public String getSign() {
        return getUserData() == null ? null : getUserData().getSign();
    }

    /**
     * Restores the cookies lazily from the LoginData JSON that updateLoginUser writes under
     * keyCookie. While nothing is stored, the result stays null and the preference is read again
     * on the next call.
     */
    public ArrayList<LoginData.CookieInfo> getCookieInfoList() {
        if (mCookies == null) {
            String cookieInfo = mPreferences.getString(keyCookie, DEFAULT_VALUE);
            LoginData data = mGsonTool.fromJson(cookieInfo, LoginData.class);
            if (data != null) {
                mCookies = data.getResult().getCookies();
            }
        }
        return mCookies;
    }

    public void setCookies(ArrayList<LoginData.CookieInfo> cookies) {
        this.mCookies = cookies;
    }

    public String getToken() {
        return mLoginUserData != null ? mLoginUserData.getToken() : null;
    }

    /**
     * Runs only with a non-empty token and user id and no request already running. A failure shows
     * a toast and logs out, so an unusable token ends the session.
     */
    public void refreshSign() {
        String token = getToken();
        String uid = getUserId();
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid) && !mIsGettingSign) {
            mIsGettingSign = true;
            LoginApi.getSign(uid, token, new UICallback<KNSignData>() {
                @Override
                public void onSuccess(KNSignData response) {
                    updateSign(response);
                    mIsGettingSign = false;
                }

                @Override
                public void onFailure(int code, String msg) {
                    PinkToast.makeText(MGApp.sApp, R.string.token_err, 1).show();
                    mIsGettingSign = false;
                    logout(true);
                }
            });
        }
    }

    public void normalLogin(String areaCode, String mobile, String password, boolean useHttps) {

    }

    /**
     * Performs the same steps as loginComplete(KNUserData) but reports onRegisterSuccess. mCookies
     * must already hold the response cookies, which registerComplete(LoginData) arranges.
     */
    public void registerComplete(KNUserData loginData) {
        if (loginData != null) {
            mLoginUserData = loginData;
            updateLoginUser(loginData);
            mIsLogin = true;

            if (mContext != null) {
                MGPushManager.getInstance(mContext).saveClientId();
            }
            // Saves keys and domains as two lists matched by index, so syncWebCookie can still
            // overwrite these cookies after logout, when mCookies is gone.
            if (mCookies != null && mCookies.size() > 0) {
                SharedPreferences.Editor editor = mPreferences.edit();
                List<String> keyList = new ArrayList<String>();
                List<String> domainList = new ArrayList<String>();
                for (LoginData.CookieInfo cookieInfo : mCookies) {
                    keyList.add(cookieInfo.getKey());
                }
                for (LoginData.CookieInfo cookieInfo : mCookies) {
                    domainList.add(cookieInfo.getDomain());
                }
                setPreferencesList(WEB_COOKIE_KEY, keyList);
                setPreferencesList(WEB_COOKIE_DOMAIN, domainList);
                syncWebCookie();
            }
            if (mLogNotifyListener != null) {
                mLogNotifyListener.onRegisterSuccess(loginData);
            }
        }
    }

    public void loginComplete(LoginData loginData) {
        if (loginData != null) {
            // mCookies is set before delegating, because updateLoginUser and the cookie-list step
            // in the next method both read it.
            mCookies = loginData.getResult().getCookies();
            loginComplete(loginData.getResult().getUser());
        }
    }

    public void registerComplete(LoginData loginData) {
        if (loginData != null) {
            mCookies = loginData.getResult().getCookies();
            registerComplete(loginData.getResult().getUser());
        }
    }

    public void loginComplete(KNUserData data) {
        if (data != null) {
            mLoginUserData = data;
            updateLoginUser(data);
            mIsLogin = true;

            if (mContext != null) {
                MGPushManager.getInstance(mContext).saveClientId();
            }
            if (mCookies != null && mCookies.size() > 0) {
                SharedPreferences.Editor editor = mPreferences.edit();
                List<String> keyList = new ArrayList<String>();
                List<String> domainList = new ArrayList<String>();
                for (LoginData.CookieInfo cookieInfo : mCookies) {
                    keyList.add(cookieInfo.getKey());
                }
                for (LoginData.CookieInfo cookieInfo : mCookies) {
                    domainList.add(cookieInfo.getDomain());
                }
                setPreferencesList(WEB_COOKIE_KEY, keyList);
                setPreferencesList(WEB_COOKIE_DOMAIN, domainList);
                syncWebCookie();
            }
            if (mLogNotifyListener != null) {
                mLogNotifyListener.onLoginSuccess(data);
            }
        }
    }

    /**
     * Calls checkLogin first, so the answer comes from the stored sign each time.
     */
    public boolean isLogin() {
        checkLogin();
        return mIsLogin;
    }

    public void loginCancel() {
        if (mLogNotifyListener != null) {
            mLogNotifyListener.onLoginCancel();
        }
    }

    /**
     * Logged in means a non-empty sign. getSign turns null into "", so the equals call always has
     * a string, and both tests check the same emptiness.
     */
    void checkLogin() {
        if (mLoginUserData == null) {
            mLoginUserData = getUserData();
        }

        if (mLoginUserData == null || mLoginUserData.getSign().equals(DEFAULT_VALUE) || mLoginUserData.getSign().length() == 0) {
            mIsLogin = false;
        } else {
            mIsLogin = true;
        }
    }

    /**
     * Asks the server to log out, tries once more on failure, and clears local state only after a
     * successful response. A second failure goes to onLogoutErr.
     */
    public void logout(boolean bUserHttps) {
        LoginApi.logOut(new RawCallback() {
            @Override
            public void onSuccess(String s) {
                logoutComplete();
            }

            @Override
            public void onFailure(int i, String s) {
                // retry once before reporting the error
                LoginApi.logOut(new RawCallback() {
                    @Override
                    public void onSuccess(String s) {
                        logoutComplete();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        mLogNotifyListener.onLogoutErr(s);
                    }
                });
            }
        });
    }

    /**
     * Clears local state before posting the "logout_success" intent on the MGEvent bus and calling
     * the listener, so receivers already see isLogin() as false.
     */
    public void logoutComplete() {
        clearLoginInfo();
        if (mContext != null) {
            MGPushManager.getInstance(mContext).saveClientId();
        }
        Intent intent = new Intent();
        intent.setAction("logout_success");
        MGEvent.getBus().post(intent);
        if (mLogNotifyListener != null) {
            mLogNotifyListener.onLogoutSuccess();
        }
    }

    /**
     * Gson returns null for an empty stored string, as on first run. A fresh KNUserData then takes
     * its place, so this method never returns null.
     */
    public KNUserData getUserData() {
        String userString = mPreferences.getString(keyLoginUser, DEFAULT_VALUE);
        KNUserData data = mGsonTool.fromJson(userString, KNUserData.class);
        if (data == null) {
            data = new KNUserData();
        }
        return data;
    }

    /**
     * The cookie JSON and the user JSON go through one editor, so the single commit writes both
     * together. BaseApi is told the user counts as logged in exactly when the sign is non-empty.
     */
    public void updateLoginUser(KNUserData data) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (mCookies != null) {
            LoginData loginData = new LoginData();
            loginData.getResult().setCookies(mCookies);
            loginData.getResult().setUser(data);
            editor.putString(keyCookie, mGsonTool.toJson(loginData));
        }
        editor.putString(keyLoginUser, mGsonTool.toJson(data)).commit();
        BaseApi.getInstance().setUserInfo(!TextUtils.isEmpty(data.getSign()), data.getUserId(), data.getSign());
    }

    /**
     * Writes a blank user instead of removing the key, so getUserData returns an object with an
     * empty sign and checkLogin reports logged out. keyCookie is removed first, and because
     * mCookies is null, updateLoginUser does not write it back. syncWebCookie then takes the
     * logged-out branch.
     */
    synchronized void clearLoginInfo() {
        KNUserData data = new KNUserData();
        data.setUserId(DEFAULT_VALUE);
        data.setSign(DEFAULT_VALUE);
        data.setToken(DEFAULT_VALUE);
        mCookies = null;
        mPreferences.edit().remove(keyCookie).commit();
        updateLoginUser(data);
        mLoginUserData = data;
        syncWebCookie();
    }

    /**
     * checkLogin runs first so that mLoginUserData is loaded before its token and sign are
     * replaced. The cookies are replaced only when the response carries some. The new values are
     * then persisted, passed to BigAndroidSDK and pushed to the WebView.
     */
    public void updateSign(KNSignData signData) {
        if (signData != null) {
            checkLogin();
            mLoginUserData.setToken(signData.getResult().getToken());
            mLoginUserData.setSign(signData.getResult().getSign());
            if (signData.getResult().getCookies() != null) {
                mCookies = signData.getResult().getCookies();
            }
            updateLoginUser(mLoginUserData);
            BigAndroidSDK.instance(KNApp.sApp).updateLoginStatus(getInstance(KNApp.sApp).getUserId(),
                    getInstance(KNApp.sApp).getSign());
            syncWebCookie();
        }
    }

    /**
     * When logged in, writes each current cookie to its own domain. Otherwise it overwrites every
     * key and domain pair saved at login. Any exception is caught, so a WebView failure does not
     * reach the callers.
     */
    public void syncWebCookie() {

        try {
            if (mCookieSyncManager == null) {
                mCookieSyncManager = CookieSyncManager.createInstance(MGApp.sApp);
            }
            if (mCookieManager == null) {
                mCookieManager = CookieManager.getInstance();
            }

            String cookieKey = null, cookieDomain = null;
            String cookie = null;
            String value = "value1";

            if (isLogin()) {
                if (mCookies != null && mCookies.size() > 0) {
                    for (LoginData.CookieInfo cookieInfo : mCookies) {
                        if (cookieInfo != null) {
                            // Key and value are URL-encoded. For example, key "a b", value "c" and
                            // domain "d" give "a+b=c; domain=d".
                            cookie = URLEncoder.encode(cookieInfo.getKey()) + "=" + URLEncoder.encode(cookieInfo.getValue())
                                    + "; domain=" + cookieInfo.getDomain();
                            mCookieManager.setAcceptCookie(true);
                            mCookieManager.setCookie(cookieInfo.getDomain(), cookie);
                        }
                    }
                }
            } else {
                // logged out: overwrite the stored web cookies with a placeholder value
                List<String> cookieKeyList = getPreferencesList(WEB_COOKIE_KEY);
                List<String> cookieDomainList = getPreferencesList(WEB_COOKIE_DOMAIN);

                // Keys and domains are paired by index, so lists of different sizes skip the loop
                // entirely.
                if (cookieKeyList != null && cookieDomainList != null && cookieKeyList.size() == cookieDomainList.size()) {

                    for (int i = 0; i < cookieKeyList.size(); i++) {
                        cookieKey = cookieKeyList.get(i);
                        cookieDomain = cookieDomainList.get(i);
                        cookie = URLEncoder.encode(cookieKey) + "=" + URLEncoder.encode(value) + "; domain="
                                + cookieDomain;

                        mCookieManager.setAcceptCookie(true);
                        mCookieManager.setCookie(cookieDomain, cookie);
                    }
                }

            }
            // Flushes the cookie changes from both branches to storage.
            mCookieSyncManager.sync();

        } catch (Exception e) {

        }
    }

    /**
     * For example, ["a", "b", "c"] is stored as "a^#b^#c". An empty list stores "", which
     * getPreferencesList reads back as null.
     */
    private void setPreferencesList(String key, List<String> list) {
        if (list == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1) {
                sb.append(STR_DIVIDER);
            }
        }
        mPreferences.edit().putString(key, sb.toString()).commit();
    }

    /**
     * Returns null when nothing is stored. Otherwise it returns a fixed-size list from
     * Arrays.asList, so callers cannot add to it or remove from it.
     */
    private List<String> getPreferencesList(String key) {
        List<String> list = null;
        String values = mPreferences.getString(key, DEFAULT_VALUE);
        if (!DEFAULT_VALUE.equals(values)) {
            list = Arrays.asList(values.split("\\^#"));
        }
        return list;
    }

}
