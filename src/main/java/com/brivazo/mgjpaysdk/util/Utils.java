/*
 * Two static helpers: one reports whether a package is installed, and the other opens an app-store
 * search for a package.
 */
package com.brivazo.mgjpaysdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils {
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // Looks up the package by name with no flags; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName,
                    0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void toMarket(Context ctx, String packageName) {
        if (null == packageName || null == ctx) {
            return;
        }
        // Any failure to start the activity, for example when nothing handles market URIs, is
        // printed and swallowed.
        try {
            Uri uri = Uri.parse("market://search?q=pname:" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
