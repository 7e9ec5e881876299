package com.sysazo.knight.utils;

import android.app.Activity;

import com.sysazo.knight.init.data.ConfigData;
import com.sysazo.knight.update.SmartUpdateDialog;

/**
 * The update check's last step: shows the update the config announced (SmartUpdateDialog); the
 * listener hears when the user starts installing it.
 */
public class MGUpdateUtils {

    public static void doPatch(ConfigData.UpdateInfo update, Activity activity,
            SmartUpdateDialog.OnStartInstallListener listener) {
        new SmartUpdateDialog(activity, update, listener).show();
    }
}
