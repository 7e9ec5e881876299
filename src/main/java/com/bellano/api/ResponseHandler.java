package com.bellano.api;

import com.bellano.model.MGBaseData;
import com.ixronex.net.AMRequest;

/**
 * Turns what the executor delivers into callback calls, messages and statistics for BaseApi.
 */
public abstract class ResponseHandler {
	/** The status code of a good response. */
	public static final int CODE_OK = 1001;
	/** The server's code for an expired login sign; the app is asked to refresh it. */
	public static final int CODE_SIGN_EXPIRED = 4011;
	/** A response that arrived but holds no envelope. */
	public static final int CODE_BAD_RESPONSE = -1;

	public abstract void setNetworkStackType(int type);

	public abstract void setConnectivityType(int type);

	/**
	 * A request path that is not sent at all, or null.
	 */
	public abstract String getBlockRequestPath();

	public abstract void setNetErrorMsg(String msg);

	public abstract void setServerErrorMsg(String msg);

	/**
	 * Delivers a parsed response; true asks BaseApi to send the request again.
	 */
	public abstract <T extends MGBaseData> boolean handleResponse(T data, boolean showToast, UICallback<T> callback, NetworkEvent event,
			boolean handleTokenExpire);

	/**
	 * Delivers the "result" of a response as JSON text; true asks BaseApi to send the request again.
	 */
	public abstract boolean handleUnpackResponse(String response, boolean showToast, UnpackUICallback callback, NetworkEvent event,
			boolean handleTokenExpire);

	/**
	 * A request that got no usable answer: code is the HTTP status, or 0 when none arrived.
	 */
	public abstract void handleErrorResponse(AMRequest request, int code, String msg, boolean showToast, Callback<?> callback,
			NetworkEvent event);

	public abstract void stats(NetworkEvent event, int code, String msg);
}
