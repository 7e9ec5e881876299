/*
 * Forwards HTTP requests from the web page to native code and returns the response body through
 * the Cordova callback. The first argument is a JSON string that Gson maps onto Options. For
 * "ajax", the request goes through the BaseApi singleton. For "ajaxOrigin", it goes through one
 * lazily created HttpRequestor, which also receives the referer. In both paths, a response body
 * that parses as a JSONObject is sent as success; any other outcome is sent as an error.
 */
package web.webplugins;

import com.google.gson.Gson;
import com.bellano.api.BaseApi;
import com.bellano.api.RawCallback;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.util.Callback;
import web.util.HttpRequestor;

public class AJAXPlugin extends MGBasePlugin {

	/**
	 * Created on the first "ajaxOrigin" call and reused by every later one on this plugin
	 * instance; the "ajax" path never touches it.
	 */
	HttpRequestor httpRequestor;

	/**
	 * Gson fills these private fields by matching JSON keys, e.g.
	 * {"type":"GET","url":"...","data":{"k":"v"}}; the type match ignores case.
	 */
	public class Options {
		private String type;
		private String url;
		private int timeout;
		private HashMap<String, String> data;
		private String referer;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		boolean ret = false;
		// While the activity is finishing, the action is claimed as handled but no result is sent.
		if (cordova.getActivity().isFinishing()) {
			ret = true;
		} else if (action.equals("ajax")) {
			if (args.length() > 0) {
				Options options = new Gson().fromJson(args.getString(0),
						Options.class);
				if ("get".equalsIgnoreCase(options.type)) {
					BaseApi.getInstance().get(options.url, options.data, false,
							new RawCallback() {

								@Override
								public void onSuccess(String t) {
									try {
										// Only a JSON object body counts as success: a body like
										// "[1,2]" or plain text throws JSONException and goes back
										// as an error carrying the raw text.
										sendCallbackContextSuccess(
												callbackContext, new JSONObject(
														t));
									} catch (JSONException e) {
										sendCallbackContextError(
												callbackContext, t);
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, String raw) {
									sendCallbackContextError(callbackContext,
											raw);
								}
							}, false);
				} else if ("post".equalsIgnoreCase(options.type)) {
					BaseApi.getInstance().post(options.url, options.data, false,
							new RawCallback() {

								@Override
								public void onSuccess(String t) {
									try {
										sendCallbackContextSuccess(
												callbackContext, new JSONObject(
														t));
									} catch (JSONException e) {
										sendCallbackContextError(
												callbackContext, t);
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, String raw) {
									sendCallbackContextError(callbackContext,
											raw);
								}
							}, false);
				}
				// Set whenever arguments are present, whatever the type value, so Cordova treats
				// the action as known.
				ret = true;
			}
		} else if (action.equals("ajaxOrigin")) {
			if (null == httpRequestor) {
				httpRequestor = new HttpRequestor();
			}
			if (args.length() > 0) {
				Options options = new Gson().fromJson(args.getString(0),
						Options.class);
				if ("get".equalsIgnoreCase(options.type)) {
					try {
						httpRequestor.doGet(options.url, options.referer,
								options.data, new Callback() {
									@Override
									public void onSuccess(String t) {
										try {
											sendCallbackContextSuccess(
													callbackContext,
													new JSONObject(t));
										} catch (JSONException e) {
											sendCallbackContextError(
													callbackContext, t);
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode) {
										// Only the status code is available here, so the page gets
										// it as text, e.g. 404 becomes "404".
										sendCallbackContextError(
												callbackContext,
												String.valueOf(statusCode));
									}
								});
					} catch (Exception e) {
						// Exceptions thrown while starting the request, not while waiting for it,
						// are reported with their toString text.
						e.printStackTrace();
						sendCallbackContextError(callbackContext, e.toString());
					}
				} else if ("post".equalsIgnoreCase(options.type)) {
					try {
						httpRequestor.doPost(options.url, options.referer,
								options.data, new Callback() {
									@Override
									public void onSuccess(String t) {
										try {
											sendCallbackContextSuccess(
													callbackContext,
													new JSONObject(t));
										} catch (JSONException e) {
											sendCallbackContextError(
													callbackContext, t);
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode) {
										sendCallbackContextError(
												callbackContext,
												String.valueOf(statusCode));
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
						sendCallbackContextError(callbackContext, e.toString());
					}
				}
				ret = true;
			}
		}
		return ret;
	}

}
