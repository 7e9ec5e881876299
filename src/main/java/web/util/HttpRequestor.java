package web.util;

import com.bellano.api.RawCallback;

import java.io.IOException;
import java.util.HashMap;

/**
 * The page's plain (unsigned) requests with a referer, sent by OkHttpUtil; the reply goes to the
 * plugin's Callback (on OkHttpUtil's thread).
 */
public class HttpRequestor {

	public void doGet(String url, String referer, HashMap<String, String> data, Callback callback) throws IOException {
		OkHttpUtil.get(url, referer, data, reply(callback));
	}

	public void doPost(String url, String referer, HashMap<String, String> data, Callback callback) throws IOException {
		OkHttpUtil.post(url, referer, data, reply(callback));
	}

	private static RawCallback reply(final Callback callback) {
		return new RawCallback() {
			@Override
			public void onSuccess(String text) {
				callback.onSuccess(text);
			}

			@Override
			public void onFailure(int statusCode, String text) {
				callback.onFailure(statusCode);
			}
		};
	}
}
