/*
 * Task that fetches the emoji tab configuration with an HTTP POST and returns the "tabconfigs"
 * array under "result" as a JSON string, or null when the request or the response checks fail.
 */
package com.brivazo.im.task.biz;

import com.brivazo.im.https.MoGuHttpClient;
import com.brivazo.im.task.MAsyncTask;
import com.brivazo.im.utils.StringUtil;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiConfigTask extends MAsyncTask {

	@Override
	public int getTaskType() {
		return 7;
	}

	@Override
	public Object doTask() {
		
		return getTabConfigs();
	}
	
	/**
	 * 获取表情的tab配置
	 * 
	 * @return
	 */
	private String getTabConfigs() {

		// Stays null, and is returned as null, unless every check below passes.
		String data = null;

		MoGuHttpClient httpClient = new MoGuHttpClient();
		HashMap<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("Content-Type",
				"application/x-www-form-urlencoded; charset=\"UTF-8\";");
		// The cookie carries a UUID obtained from StringUtil.
		mapHeaders.put("Cookie", "__mgjuuid=" + StringUtil.getUUID());
		try {
			HttpResponse httpResponse = httpClient.post(
					"http://www.shop.example/mtalk/emotion/getEmotion", null,
					mapHeaders);
			// The response body is decoded as UTF-8 before it is parsed as JSON.
			String response = EntityUtils.toString(httpResponse.getEntity(),
					"UTF-8");
			if (response != null) {
				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj.has("status")) {
					JSONObject statusJsonObj = jsonObj.getJSONObject("status");
					int resultCode = statusJsonObj.getInt("code");
					statusJsonObj.getString("msg");
					// Only status code 1001 yields data; any other code, or a missing "status" or
					// "result" key, leaves the result null.
					if (resultCode == 1001) {
						if (jsonObj.has("result")) {
							JSONArray result = jsonObj.getJSONObject(
									"result").getJSONArray("tabconfigs");
							data = result.toString();
						}
					}
				}
			}

		} catch (Exception e) {
		
			// Network, parse and missing-key errors all land here and are only printed, so the
			// caller sees null.
			e.printStackTrace();
		}
		return data;
	}

}
