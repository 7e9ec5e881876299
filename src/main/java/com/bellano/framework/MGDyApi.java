/*
 * Sends dynamic-config requests as a POST through the shared BaseApi instance and passes the
 * response bytes to the given callback.
 */
package com.bellano.framework;

import com.bellano.api.BaseApi;
import com.bellano.api.MGDyCallback;

import java.util.Map;

public class MGDyApi {
	private static final String API_DY_CONFIG = "https://www.shop.example/nmapi/system/v1/lc/index";

	public void getDyConfig(Map<String, String> params, MGDyCallback handler) {
		BaseApi.getInstance().postForByte(API_DY_CONFIG, params, handler);
	}
}
