/*
 * Sends a list of module id/version pairs to an update-check endpoint and delivers the parsed
 * CheckUpdateData reply to a UI callback. The constructor must run first, because it sets the
 * shared static endpoint from the host app's package name. The request method then JSON-encodes
 * the list and posts it through the shared BaseApi instance.
 */
package com.brivazo.webcontainer4android.core.api;

import android.content.Context;

import com.google.gson.Gson;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.brivazo.webcontainer4android.core.entity.CheckUpdateData;
import com.brivazo.webcontainer4android.core.entity.PostData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebContainerApi.
 */
public class WebContainerApi {
	// module update check endpoint, chosen by the host app's package name
	public static String CHECK_UPDATE_URL = "";

	public WebContainerApi(Context mContext) {
		// A package name that matches none of these leaves the static URL unchanged: empty if no
		// earlier instance matched, otherwise the value set by the last match.
		if(mContext.getPackageName().equals("com.brivazo")) {
            CHECK_UPDATE_URL = "http://www.shop.example/nmapi/system/v1/lc/h5new";
        } else if(mContext.getPackageName().equals("com.brivazo.littlestore")) {
            CHECK_UPDATE_URL ="http://xd.shop.example/app/system/v1/lc/h5new";
        } else if(mContext.getPackageName().equals("com.sysazo.knight")) {
            CHECK_UPDATE_URL = "http://www.app-host.example/app/system/v1/lc/h5new";
        }
	}

	public void getLasetModuleList(List<PostData> datas, UICallback<CheckUpdateData> callback) {

		Map<String, String> params = new HashMap<String, String>();
		Gson gson = new Gson();
		String json = gson.toJson(datas);

		// The whole list goes out as one JSON array string under the single form key "data".
		params.put("data", json);

		BaseApi.getInstance().post(CHECK_UPDATE_URL, params, CheckUpdateData.class, false, callback);
	}


}
