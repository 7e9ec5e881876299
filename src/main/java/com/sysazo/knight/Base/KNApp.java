package com.sysazo.knight.Base;

import android.content.Context;
import android.content.Intent;

import com.bellano.api.BaseApi;
import com.bellano.api.RefreshSignListener;
import com.bellano.app.MGApp;
import com.bellano.notification.MGPushManager;
import com.brivazo.remote.photo.PhotoServiceLocal;
import com.brivazo.utils.MGVegetaGlass;
import com.brivazo.webcontainer4android.WebContainerInitializer;
import com.cyvolia.lbs.BaiDuLBS;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.cyvolia.lbs.OnGetLocationResponseListener;
import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.R;
import com.sysazo.knight.init.data.ConfigData;

/**
 * The app's Application. onCreate sets up, one step a line, what the screens expect at start:
 * preferences, BaseApi (with the stored session), the session events, the location and the push channel.
 */
public class KNApp extends MGApp {
    public static KNApp sApp;
    /** The location service; its currentLocation is null until the first fix. */
    public static LBSManager lbsManager;
    /** The server's config (SplashAct fetches it). */
    public static ConfigData.Result configData;
    public static boolean isShowAnimation;
    /** Action of the broadcast that carries a WeChat sign-in result. */
    public String mWeixinLoginActionCode = "com.sysazo.knight.weixin_login";

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        MGPreferenceManager.instance().init(this);
        initApi();
        initSession();
        initLocation();
        initSignRefresh();
        initWeb();
        KNIMBridge.start(this);
        MGPushManager.getInstance(this).start();
        PhotoServiceLocal.getInstance().start(this);
    }

    public String getAppScheme() {
        return "kksh";
    }

    /**
     * The analytics (sent to the log server) and the web packages: the bundled ones are unzipped on
     * the first start of a version, then updates are fetched.
     */
    private void initWeb() {
        MGVegetaGlass.instance().init(this, KNUserManager.getInstance(this).getUserId(), "kn", "kn");
        new WebContainerInitializer(this) {
            @Override
            public String getAppVersionCode(Context context) {
                return String.valueOf(MGInfo.getVersionCode(context));
            }
        }.onCreate();
    }

    private void initApi() {
        BaseApi.setAppContext(this);
        BaseApi.getInstance().setApp("kn", "YOUR_APP_SECRET", getString(R.string.kn_net_err), getString(R.string.kn_server_err));
        BaseApi.getInstance().enableHttpDns(true);
        KNUserManager user = KNUserManager.getInstance(this);
        if (user.isLogin()) {
            BaseApi.getInstance().setUserInfo(true, user.getUserId(), user.getSign());
        }
    }

    /**
     * Sign-in, registration and logout reach BaseApi (the session's uid and sign) and the screens
     * (events "login_success", "register_success" on the event bus).
     */
    private void initSession() {
        KNUserManager.getInstance(this).setOnLogNotifyListener(new KNUserManager.OnLogNotifyListener() {
            @Override
            public void onLoginSuccess(KNUserData user) {
                BaseApi.getInstance().setUserInfo(true, user.getUserId(), user.getSign());
                KNIMBridge.login(KNApp.this);
                MGEvent.getBus().post(new Intent("login_success"));
            }

            @Override
            public void onRegisterSuccess(KNUserData user) {
                BaseApi.getInstance().setUserInfo(true, user.getUserId(), user.getSign());
                KNIMBridge.login(KNApp.this);
                MGEvent.getBus().post(new Intent("register_success"));
            }

            @Override
            public void onLogoutSuccess() {
                BaseApi.getInstance().setUserInfo(false, "", "");
                KNIMBridge.logout();
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginErr(String errMess) {
            }

            @Override
            public void onLogoutErr(String errMess) {
            }

            @Override
            public void onRegisterErr(String errMess) {
            }
        });
    }

    /**
     * A request answered "sign expired" (4011) renews the session's sign with its token.
     */
    private void initSignRefresh() {
        BaseApi.getInstance().setOnRefreshSignListener(new RefreshSignListener() {
            @Override
            public void onRefreshSign() {
                KNUserManager.getInstance(KNApp.this).refreshSign();
            }
        });
    }

    /**
     * The location service keeps the last fix in lbsManager.currentLocation.
     */
    private void initLocation() {
        lbsManager = BaiDuLBS.getInstance();
        lbsManager.requestLocation(this, new OnGetLocationResponseListener() {
            @Override
            public void getLocation(Location location) {
            }

            @Override
            public void failure(String errormessage) {
            }

            @Override
            public void notify(Location notifylocation, float d) {
            }
        });
    }
}
