/*
 * Static helpers for reading and writing the application's "app_preference" SharedPreferences.
 * Every accessor accepts a null context and then returns a default or does nothing. Lists are
 * stored as one string joined with "^#", and int arrays as comma-terminated text. Scalar setters
 * write with apply, which is asynchronous, while the list and array setters write with commit,
 * which blocks until the write is done.
 */
package com.brivazo.mgjpaysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Describe 4 SharedPreference.
 *
 */
public class PreferenceManager {

    public static final String APP_PREFERENCE_NAME = "app_preference";

    public static final String USER_PREFERENCE_NAME = "com.brivazo.client";

    private PreferenceManager() {

    }

    /**
     * Whatever context is passed, the store is always looked up on its application context.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return context != null ? getSharedPreferences(context).getLong(key, defValue) : defValue;
    }

    public static void setLong(Context context, String key, long value) {
        if (context != null) {
            getSharedPreferences(context).edit().putLong(key, value).apply();
        }
    }

    public static String getString(Context context, String key) {
        // Returns "" both for a missing key and for a null context.
        return context != null ? getSharedPreferences(context).getString(key, "") : "";
    }

    public static void setString(Context context, String key, String value) {
        if (context != null) {
            getSharedPreferences(context).edit().putString(key, value).apply();
        }
    }

    public static int getInt(Context context, String key) {
        // A missing key gives 0, but a null context gives -1, so the two cases can be told apart.
        return context != null ? getSharedPreferences(context).getInt(key, 0) : -1;
    }

    public static void setInt(Context context, String key, int value) {
        if (context != null) {
            getSharedPreferences(context).edit().putInt(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context != null ? getSharedPreferences(context).getBoolean(key, defValue) : defValue;
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context != null) {
            getSharedPreferences(context).edit().putBoolean(key, value).apply();
        }
    }

    public static boolean contains(Context context, String key) {
        return context != null && getSharedPreferences(context).contains(key);
    }

    public static void remove(Context context, String key) {
        if (context != null) {
            getSharedPreferences(context).edit().remove(key).apply();
        }
    }

    //list 以分隔符拼接成 string 存储
    public static final String STR_DIVIDER = "^#";

    /**
     * ["a","b","c"] is stored as "a^#b^#c" and an empty list as ""; a null list or context leaves
     * any old value in place.
     */
    public static void setList(Context context, String key, List<String> strings) {
        if (strings == null || context == null) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strings.size(); i++) {
            sb.append(strings.get(i));
            if (i != strings.size() - 1) {
                sb.append(STR_DIVIDER);
            }
        }
        getSharedPreferences(context).edit().putString(key, sb.toString()).commit();
    }

    public static List<String> getList(Context context, String key) {
        if (context == null) {
            return new ArrayList<String>();
        }
        String storeString = getSharedPreferences(context).getString(key, "");
        List<String> result;
        if (!"".equals(storeString)) {
            // The "^" is escaped because split takes a regex. Items that contain "^#" come back
            // split apart, and trailing empty items are dropped: ["a",""] stored as "a^#" reads
            // back as ["a"].
            String[] array = storeString.split("\\" + STR_DIVIDER);
            // Arrays.asList gives a fixed-size list, so a non-empty result cannot be added to or
            // removed from, unlike the empty ArrayList below.
            result = Arrays.asList(array);
        } else {
            result = new ArrayList<String>();
        }
        return result;
    }


    // int array 存取
    public static void setIntArray(Context context, String key, int[] value) {
        // A null or empty array is ignored, so the old stored value stays.
        if (context == null || value == null || value.length <= 0) {
            return;
        }
        StringBuilder valueStr = new StringBuilder();
        for (int a : value) {
            // [1,2,3] becomes "1,2,3,"; the trailing comma is harmless because StringTokenizer
            // skips empty tokens.
            valueStr.append(a).append(",");
        }
        getSharedPreferences(context).edit().putString(key, valueStr.toString()).commit();
    }

    public static int[] getIntArray(Context context, String key) {
        if (context == null) {
            return new int[0];
        }
        // A missing key reads as "", which has zero tokens and gives an empty array; a non-numeric
        // token throws NumberFormatException.
        String valueStr = getSharedPreferences(context).getString(key, "");
        StringTokenizer tokenizer = new StringTokenizer(valueStr, ",");
        int len = tokenizer.countTokens();
        int[] values = new int[len];
        for (int i = 0; i < len; i++) {
            values[i] = Integer.parseInt(tokenizer.nextToken());
        }
        return values;
    }


}
