package com.brivazo.vegetaglass;

import org.json.JSONObject;

/**
 * Result of sending a report to the log server.
 */
public interface UploadCallBack {
	void onSuccess(JSONObject response);

	void onFailed(int code, String message);
}
