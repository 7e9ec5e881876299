/*
 * Sends GET and POST requests through one shared OkHttp client, each on a newly started thread,
 * and reports the outcome to a RawCallback on that background thread. Before sending,
 * getUrlWithQueryString merges the given parameters with any query already in the URL, using
 * generateRequestParams and encodeParameters; POST also sends the parameters as a form body. A
 * success response goes to onSuccess, anything else to onFailure, and unexpected exceptions are
 * also recorded through MGVegetaGlass.
 */
package web.util;

import android.text.TextUtils;
import android.util.Log;

import com.bellano.api.RawCallback;
import com.brivazo.utils.MGVegetaGlass;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class OkHttpUtil {
	private static final String LOG_TAG = "OKHttpUtil";
	private static final String userAgent="Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.95 Safari/537.36";

	private static final boolean DEBUG = true;


	/**
	 * Created at class load and shared by every call, so all requests use one client and its
	 * connection pool.
	 */
	private final static OkHttpClient client = new OkHttpClient();

	private static OkHttpUtil oInstance = null;

	/**
	 * Synchronized lazy singleton; every method of the class is static, so the instance carries no
	 * state.
	 */
	public static synchronized OkHttpUtil getInstance() {
		if (oInstance == null) {
			oInstance = new OkHttpUtil();
		}
		return oInstance;
	}
	
	/**
	 * Merges form and URL parameters into a new map; URL values win on duplicate keys because they
	 * are put second. For a POST, every key of formParams is then removed, so only the URL's other
	 * query parameters remain for the query string. Example: form {a=1} and URL {a=2, b=3} give
	 * {a=2, b=3} for GET and {b=3} for POST.
	 */
	private static Map<String, String> generateRequestParams(
			Map<String, String> formParams, Map<String, String> urlParams, boolean isPostRequest) {
		Map<String, String> params = new HashMap<String, String>();
		if (formParams != null) {
			params.putAll(formParams);
		}
		if (urlParams != null) {
			params.putAll(urlParams);
		}
		for(Map.Entry<String, String> entry : params.entrySet()){
			String key = entry.getKey();
			String value = entry.getValue();
			params.put(key, value);
		}
		
		if (isPostRequest && formParams != null && formParams.size() > 0) {
			for (Map.Entry<String, String> entry : formParams.entrySet()) {
				if (entry != null) {
					if (entry.getKey() != null) {
						params.remove(entry.getKey());
					}
				}
			}
		}
		return params;
	}

	/**
	 * Rebuilds urlString with the merged parameters as its query, or returns an empty string for a
	 * null, empty or malformed URL. Everything from the first ? on is replaced, so on GET a URL
	 * ending in /p?x=1 with params {y=2} becomes /p? followed by x=1 and y=2 in HashMap order.
	 */
	private static String getUrlWithQueryString(String urlString, Map<String, String> params, boolean isPostRequest) {
		if (urlString == null || "".equals(urlString)) {
			return "";
		}
		
        // Removes spaces anywhere, not only at the ends, e.g. a b becomes ab; trim also drops
        // other surrounding whitespace.
        if (urlString.contains(" ")) {
            urlString = urlString.trim();
            urlString = urlString.replace(" ", "");
        }

        URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			if (DEBUG) {
				Log.e(LOG_TAG, "Malformed URL: " + urlString, e);
			}
		}
		if (url == null) {
			return "";
		}

		Map<String, String> urlParams = null;
		
		String query = url.getQuery();
		if (!TextUtils.isEmpty(query)) {
			urlParams = new HashMap<String, String>();
			// 如果URL中有参数，解析出参数
			List<NameValuePair> urlParamsList = Collections.emptyList();
			try {
				// Decodes names and values as UTF-8. If parsing fails the list stays empty, so the
				// URL's own query survives only when no other parameters are encoded.
				urlParamsList = URLEncodedUtils.parse(url.toURI(), "UTF-8");
			} catch (URISyntaxException e) {
				if (DEBUG) {
					Log.e(LOG_TAG, "URL toURI() error: ", e);
				}
			}
			catch (Exception e) {
				if (DEBUG) {
					Log.e(LOG_TAG, "URLEncodedUtils parse() error: ", e);
				}
			}
			for (NameValuePair param : urlParamsList) {
				if (param != null) {
					String key = param.getName();
					String value = param.getValue();

					if (key == null) {
						key = "";
					}

					if (value == null) {
						value = "";
					}
					urlParams.put(key, value);
				}
			}

		}

		// Changes the caller's map in place: null values become empty strings.
		paramsNullToEmpty(params);

		String encoded = encodeParameters(generateRequestParams(params, urlParams, isPostRequest), "UTF-8").trim();
		// If there is nothing to encode, the URL is left as it was, including any original query.
		if (encoded.length() > 0) {
			int cut = urlString.indexOf('?');
			urlString = (cut < 0 ? urlString : urlString.substring(0, cut)) + "?" + encoded;
		}
		return urlString;
	}
	

	private static void paramsNullToEmpty(Map<String, String> params) {
		if (params != null && params.size() != 0) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry != null) {
					if (entry.getKey() != null) {
						if (entry.getValue() == null) {
							entry.setValue("");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns as soon as the thread starts. Failures arrive through the callback, which runs on
	 * that thread, so UI work in it needs posting to the main thread.
	 */
	public static void get(final String rawUrl, final String reffer, final Map<String, String> params, final RawCallback callback) throws IOException {
        Thread thread = new Thread() {
            public void run() {
                Request request;
                // All params go into the query string; a URL the builder rejects with
                // IllegalArgumentException is reported as onFailure(500, null).
                String url = getUrlWithQueryString(rawUrl, params, false);
                try {
                if (reffer == null) {
                    request = new Request.Builder().
                    		 header("User-Agent", userAgent).
                    		 url(url).
                    		 build();
                } else {
                    request = new Request.Builder().
                    		 header("User-Agent",userAgent).
                    		 addHeader("Reffer", reffer).
                    		 url(url).
                    		 build();
                }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    callback.onFailure(500, null);
                    return;
                }
                // code starts at 500, so a failure before any response reports 500. delivered is
                // set once the body is read; it keeps the generic catch from calling onFailure
                // again after onSuccess or onFailure has already run and thrown.
                String responseText = null;
            	int code = 500;
            	boolean delivered = false;
            	try {
            		Response response = client.newCall(request).execute();
            		// The body is read before the status check, so error responses also pass their
            		// text to onFailure.
            		responseText = response.body().string();
            		code = response.code();
            		delivered = true;

            		if (response.isSuccessful()) {
            			callback.onSuccess(responseText);
            		} else {
            			callback.onFailure(code,responseText);
            		}
            	} catch (IOException e) {
            		e.printStackTrace();
            		callback.onFailure(code,responseText);
            	} catch (Exception e) {
            		e.printStackTrace();
            		if (!delivered) {
            			callback.onFailure(code,responseText);
            		}
            		// Exceptions other than IOException, including ones thrown by the callback,
            		// are recorded with type, action and message under the event code shown.
            		Map<String, Object> map = new HashMap<String, Object>();
            		map.put("type", "OKHttp");
            		map.put("action", "get");
            		map.put("log", e.toString());
            		MGVegetaGlass.instance().event("20003", map);
            	}
            }
        };
        thread.start();
	}

	/**
	 * Sends params as the form body and, because isPostRequest is true, removes those keys from
	 * the URL's query. For a URL ending in /p?a=9&b=3 with params {a=1}, the body is a=1 and the
	 * URL ends in /p?b=3.
	 */
	public static void post(final String url, final String reffer, final Map<String, String> params, final RawCallback callback) throws IOException {
        Thread thread = new Thread() {
            public void run() {
            	
            	 // Form content type for the body; empty or null params send an empty body.
            	 MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
                 String encodedParams = "";
                 if (params != null && params.size() > 0) {
                	 encodedParams = encodeParameters(params, "UTF-8");
                 }
                String new_url = getUrlWithQueryString(url, params, true);
                RequestBody body = RequestBody.create(JSON, encodedParams);
                Request request;
                try {
                if (reffer == null) {
                    request = new Request.Builder().header("User-Agent", userAgent).url(new_url).post(body).build();
                } else {
                    request = new Request.Builder().
                    		header("User-Agent", userAgent).
                    		addHeader("Reffer", reffer).
                    		url(new_url).
                    		post(body).
                    		build();
                }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    callback.onFailure(500, null);
                    return;
                }

                String responseText = null;
            	int code = 500;
            	boolean delivered = false;
            	try {
            		Response response = client.newCall(request).execute();
            		responseText = response.body().string();
            		code = response.code();
            		delivered = true;

            		if (response.isSuccessful()) {
            			callback.onSuccess(responseText);
            		} else {
            			callback.onFailure(code,responseText);
            		}
            	} catch (IOException e) {
            		e.printStackTrace();
            		callback.onFailure(code,responseText);
            	} catch (Exception e) {
            		e.printStackTrace();
            		if (!delivered) {
            			callback.onFailure(code,responseText);
            		}
            		Map<String, Object> map = new HashMap<String, Object>();
            		map.put("type", "OKHttp");
            		map.put("action", "post");
            		map.put("log", e.toString());
            		MGVegetaGlass.instance().event("20003", map);
            	}
            }
        };
        thread.start();

	}
	
	  /**
     * 参数编码
     *
     * @param params           参数
     * @param paramsEncoding   字符集：例如UTF-8
     */
    private static String encodeParameters(Map<String, String> params, String paramsEncoding) {
        // Joins key=value pairs with &, with both sides URL-encoded in the given charset, e.g.
        // {q=a b} gives q=a+b. Null values are set to empty in the map itself, entries with null
        // keys are skipped, and an unsupported charset yields an empty string.
        StringBuilder encodedParams = new StringBuilder(128);
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry != null) {
					if (entry.getKey() != null) {
						if (entry.getValue() == null) {
							entry.setValue("");
						}
						encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
						encodedParams.append('=');
						encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
						encodedParams.append('&');
					}
				}
            }
            // 删除最后一个&
            if (encodedParams.length() > 0){
                encodedParams.deleteCharAt(encodedParams.length()-1);
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            return "";
        }
    }
}
