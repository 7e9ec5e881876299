/*
 * Uses the PackageManager to tell whether a package is installed and to launch it, and sends a
 * download link to whichever app views URLs.
 */
package com.ixronex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Checks for, opens and fetches other apps.
 */
public final class ApkHelper {
    private ApkHelper() {
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names report false without asking the PackageManager, and a
        // NameNotFoundException also means not installed.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApk(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a non-Activity context start the launch activity. A package with no
            // launch intent is skipped without notice.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Hands the download link to the browser.
     */
    public static void downloadTheApk(String url, Activity activity) {
        // Failures to start the view, such as no app handling the URL, are only logged.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            MGDebug.printStackTrace(e);
        }
    }
}
