/*
 * Sends a GET request for the app config to URL_CONFIG through the shared BaseApi instance. The
 * response is parsed into ConfigData and handed to the caller's UICallback.
 */
package com.sysazo.knight.init.api;

import com.sysazo.knight.Base.BasicApi;
import com.sysazo.knight.init.data.ConfigData;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;

import java.util.HashMap;

public class InitApi extends BasicApi {
    public static final String URL_CONFIG = "http://www.app-host.example/app/system/v1/init/config";

    public static void getSign(final UICallback<ConfigData> callback) {
        // The map stays empty, so this method adds no request parameters.
        HashMap<String, String> params = new HashMap<>();
        BaseApi.getInstance().get(URL_CONFIG,
                params, ConfigData.class, true, callback);
    }

}
