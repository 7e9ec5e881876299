package com.brivazo.im.sp;

import android.content.Context;

/**
 * The IM's settings, each in a named preferences file.
 */
public class IMSharedPreferences {

    public static boolean getBooleanExtra(Context ctx, String sp, String key) {
        return getBooleanExtra(ctx, sp, key, false);
    }

    public static boolean getBooleanExtra(Context ctx, String sp, String key, boolean def) {
        return ctx.getSharedPreferences(sp, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void saveBooleanExtra(Context ctx, String sp, String key, boolean value) {
        ctx.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static int getIntegerExtra(Context ctx, String sp, String key) {
        return ctx.getSharedPreferences(sp, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveIntegerExtra(Context ctx, String sp, String key, int value) {
        ctx.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void saveStringExtra(Context ctx, String sp, String key, String value) {
        ctx.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void clearValue(Context ctx, String sp) {
        ctx.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
