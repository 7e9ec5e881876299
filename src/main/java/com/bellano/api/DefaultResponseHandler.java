/*
 * Applies the app's response rules to what the request executor delivers: parsed data, raw JSON
 * text or a transport error each end in at most one callback call, an optional toast and a stats
 * line. The success and failure paths all go through stats, which logs only when the monitor
 * trigger allows. Server failures share fail(), which also asks BaseApi to refresh the sign for
 * the expired-sign code. The error messages can be replaced after construction, and the stack and
 * connectivity types set here are used only in the log line.
 */
package com.bellano.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellano.model.MGBaseData;
import com.bellano.view.PinkToast;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixronex.net.AMRequest;
import com.ixronex.utils.MGDebug;

/**
 * The app's response rules: status 1001 goes to onSuccess; any other status goes to onFailure
 * with the server's code and message (shown as a toast when asked), and an expired sign also asks
 * the app to refresh it; a request with no usable answer goes to onFailure with the network (no
 * reply) or server error message.
 */
public class DefaultResponseHandler extends ResponseHandler {
	private static final String TAG = "NetworkStats";

	private final Context mContext;
	private final String mUserAgent;
	private final HttpDnsManager mHttpDnsManager;
	private final NetworkMonitorTrigger mMonitorTrigger;
	private String mNetErrorMsg;
	private String mServerErrorMsg;
	private int mNetworkStackType = 0;
	private int mConnectivityType = 0;

	public DefaultResponseHandler(Context context, String netErrorMsg, String serverErrorMsg, String userAgent, HttpDnsManager httpDnsManager,
			NetworkMonitorTrigger monitorTrigger) {
		mContext = context;
		mNetErrorMsg = netErrorMsg;
		mServerErrorMsg = serverErrorMsg;
		mUserAgent = userAgent;
		mHttpDnsManager = httpDnsManager;
		mMonitorTrigger = monitorTrigger;
	}

	@Override
	public void setNetworkStackType(int type) {
		mNetworkStackType = type;
	}

	@Override
	public void setConnectivityType(int type) {
		mConnectivityType = type;
	}

	@Override
	public String getBlockRequestPath() {
		// Null means no request path is blocked.
		return null;
	}

	@Override
	public void setNetErrorMsg(String msg) {
		mNetErrorMsg = msg;
	}

	@Override
	public void setServerErrorMsg(String msg) {
		mServerErrorMsg = msg;
	}

	@Override
	public <T extends MGBaseData> boolean handleResponse(T data, boolean showToast, UICallback<T> callback, NetworkEvent event,
			boolean handleTokenExpire) {
		// BaseApi.checkData decides success; both outcomes return false, so this handler never
		// asks BaseApi to resend.
		if (BaseApi.checkData(data)) {
			stats(event, CODE_OK, "");
			if (callback != null) {
				callback.onSuccess(data);
			}
			return false;
		}
		// Data that arrived without a status falls back to CODE_BAD_RESPONSE (-1) and the
		// configured server error message.
		boolean hasStatus = data != null && data.status != null;
		fail(hasStatus ? data.status.code : CODE_BAD_RESPONSE, hasStatus ? data.status.msg : mServerErrorMsg, showToast, callback, event,
				handleTokenExpire);
		return false;
	}

	@Override
	public boolean handleUnpackResponse(String response, boolean showToast, UnpackUICallback callback, NetworkEvent event,
			boolean handleTokenExpire) {
		// A parse failure or a top-level value that is not an object leaves envelope null, which
		// later yields code -1 and the server error message.
		JsonObject envelope = null;
		try {
			JsonElement json = new JsonParser().parse(response);
			envelope = json.isJsonObject() ? json.getAsJsonObject() : null;
		} catch (Exception e) {
			MGDebug.printStackTrace(e);
		}
		JsonObject status = envelope != null && envelope.get("status") != null && envelope.get("status").isJsonObject()
				? envelope.getAsJsonObject("status") : null;
		int code = status != null && status.has("code") ? status.get("code").getAsInt() : CODE_BAD_RESPONSE;
		// A 1001 code means a status object was found, so envelope is non-null here. Example:
		// {"status":{"code":1001},"result":{"a":1}} delivers {"a":1} as text; a missing or null
		// result delivers "".
		if (code == CODE_OK) {
			stats(event, CODE_OK, "");
			if (callback != null) {
				JsonElement result = envelope.get("result");
				callback.onSuccess(result == null || result.isJsonNull() ? "" : result.toString());
			}
			return false;
		}
		String msg = status != null && status.has("msg") && !status.get("msg").isJsonNull() ? status.get("msg").getAsString() : mServerErrorMsg;
		fail(code, msg, showToast, callback, event, handleTokenExpire);
		return false;
	}

	/**
	 * Order: stats first, then the sign refresh only for 4011 when the caller allows it, then the
	 * toast only for a non-empty message, then the callback.
	 */
	private void fail(int code, String msg, boolean showToast, Callback<?> callback, NetworkEvent event, boolean handleTokenExpire) {
		stats(event, code, msg);
		if (code == CODE_SIGN_EXPIRED && handleTokenExpire) {
			BaseApi.getInstance().refreshSign();
		}
		if (showToast && !TextUtils.isEmpty(msg)) {
			PinkToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
		if (callback != null) {
			callback.onFailure(code, msg);
		}
	}

	@Override
	public void handleErrorResponse(AMRequest request, int code, String msg, boolean showToast, Callback<?> callback, NetworkEvent event) {
		// The code is stored on the event before stats so the logged line carries it.
		if (event != null) {
			event.mSysCode = code;
		}
		stats(event, code, msg);
		// Code 0 (no reply) picks the network message and any HTTP status the server message; an
		// empty configured message falls back to the msg passed in, e.g. code 0 with mNetErrorMsg
		// "" shows msg.
		String shown = code == 0 ? mNetErrorMsg : mServerErrorMsg;
		if (TextUtils.isEmpty(shown)) {
			shown = msg;
		}
		if (showToast && !TextUtils.isEmpty(shown)) {
			PinkToast.makeText(mContext, shown, Toast.LENGTH_SHORT).show();
		}
		if (callback != null) {
			callback.onFailure(code, shown);
		}
	}

	/**
	 * Logs the request's figures, at most once per monitor interval, with the stack, the
	 * connectivity type and whether HTTP-DNS was on.
	 */
	@Override
	public void stats(NetworkEvent event, int code, String msg) {
		// The && order keeps shouldMonitor from being called for a null event; a true answer from
		// it claims the current interval, so only one request per interval is logged.
		if (event != null && mMonitorTrigger != null && mMonitorTrigger.shouldMonitor()) {
			MGDebug.d(TAG, event + " status=" + code + " stack=" + mNetworkStackType + " net=" + mConnectivityType + " httpdns="
					+ (mHttpDnsManager != null && mHttpDnsManager.isHttpDnsEnabled()) + " ua=" + mUserAgent + " " + msg);
		}
	}
}
