package com.ixronex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivazo.mgjpaysdk.util.Info;
import com.brivazo.mgjpaysdk.util.PreferenceManager;

import java.util.UUID;

/**
 * App and device facts sent to the servers. Source and CPS source are the channel values kept in
 * the shared preferences (the same keys the pay SDK's Info reads).
 */
public final class MGInfo {
    private static final String KEY_DEVICE_ID = "key_mg_device_id";

    private MGInfo() {
    }

    public static String getSource(Context context) {
        return Info.getSource(context);
    }

    public static String getCpsSource(Context context) {
        return Info.getCpsSource(context);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The Android id, or, where the device has none, a random id made once and kept.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = PreferenceManager.getString(context, KEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PreferenceManager.setString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }
}
