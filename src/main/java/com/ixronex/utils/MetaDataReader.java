/*
 * Looks up one key in the application's manifest meta-data bundle.
 */
package com.ixronex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's manifest meta-data.
 */
public final class MetaDataReader {
    private MetaDataReader() {
    }

    /**
     * The value, or "" when the key is absent.
     */
    public static String readStringMetaDataFromApplication(Context context, String key) {
        // Non-string values come back as text, so an integer 5 gives "5". A missing bundle, a
        // missing key or any PackageManager error gives "".
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }
}
