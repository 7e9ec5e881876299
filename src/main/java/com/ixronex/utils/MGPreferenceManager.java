package com.ixronex.utils;

import android.content.Context;

import com.brivazo.mgjpaysdk.util.PreferenceManager;

/**
 * The app's key-value settings, kept in the same "app_preference" file as the pay SDK's
 * PreferenceManager. init(Context) must run first (the Application does it); until then getters
 * return their defaults and setters do nothing.
 */
public final class MGPreferenceManager {
    private static final MGPreferenceManager sInstance = new MGPreferenceManager();
    private Context mContext = null;

    private MGPreferenceManager() {
    }

    public static MGPreferenceManager instance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getBoolean(mContext, key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        PreferenceManager.setBoolean(mContext, key, value);
    }

    /**
     * Returns "" for a missing key.
     */
    public String getString(String key) {
        return PreferenceManager.getString(mContext, key);
    }

    public void setString(String key, String value) {
        PreferenceManager.setString(mContext, key, value);
    }

    public long getLong(String key, long defValue) {
        return PreferenceManager.getLong(mContext, key, defValue);
    }

    public void setLong(String key, long value) {
        PreferenceManager.setLong(mContext, key, value);
    }
}
