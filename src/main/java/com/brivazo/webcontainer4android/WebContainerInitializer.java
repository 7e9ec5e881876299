/*
 * Runs one-time web container setup. In onCreate it detects a first launch or a version change by
 * comparing the version stored in SharedPreferences with the one the subclass reports, and records
 * the new version. It then initializes the cache, task and web component managers. Subclasses
 * supply only getAppVersionCode.
 */
package com.brivazo.webcontainer4android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivazo.webcontainer4android.core.WebComponentManagerInterface;
import com.brivazo.webcontainer4android.core.manager.CacheManager;
import com.brivazo.fulltank.manager.TaskManager;
import com.brivazo.webcontainer4android.core.manager.WebComponentManager;

public abstract class WebContainerInitializer {

    private Context context;
    /**
     * Stays null when the single-argument constructor is used, and is passed as-is to
     * WebComponentManager.
     */
    WebComponentManagerInterface webComponentManagerInterface;

    public WebContainerInitializer(Context context) {
        this.context = context;
    }

    public WebContainerInitializer(Context context, WebComponentManagerInterface webComponentManagerInterface) {

        this.context = context;
        this.webComponentManagerInterface = webComponentManagerInterface;
    }

    public void onCreate() {

        // An empty stored version means no earlier launch was recorded, so a first launch is
        // treated like an upgrade.
        if (TextUtils.isEmpty(getLastVersion()) || !getLastVersion().equals(getAppVersionCode(context))) {
            isNewApp = true;
            updateLastVesion();
        }

        CacheManager.initializeInstance(context);

        TaskManager.initializeInstance();

        initlizeWebComponentManager();

    }

    public void initlizeWebComponentManager() {
        WebComponentManager.initializeInstance(context, webComponentManagerInterface);
    }

    public static boolean updated = false;

    /**
     * Static and only ever set to true here, so once a new version is seen it stays true for the
     * rest of the process.
     */
    private static boolean isNewApp = false;


    public static boolean isNewApp() {
        return isNewApp;
    }

    private static final String APP_INFO = "appInfo";
    private static final String VERSION_CODE = "versionCode";

    /**
     * app上一次打开的版本 默认为空
     */
    private String getLastVersion() {
        SharedPreferences preferences = context.getSharedPreferences(APP_INFO,
                Context.MODE_PRIVATE);
        return preferences.getString(VERSION_CODE, "");
    }

    /**
     * 返回app当前的版本号
     */
    public abstract String getAppVersionCode(Context context);

    private void updateLastVesion() {
        SharedPreferences preferences = context.getSharedPreferences(APP_INFO,
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the new version is stored before initialization
        // continues.
        preferences.edit().putString(VERSION_CODE, getAppVersionCode(context)).commit();
    }
}
