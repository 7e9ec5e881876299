/*
 * Posts a product tag and optional JSON-encoded parameters to the dynamic-config endpoint, checks
 * that the reply parses as a SiteSpec, and saves the raw bytes as repo/site.txt under the app's
 * files directory. The request starts from the constructor, so subclasses get onSuccess or onFail
 * without making any further call. Each outcome posts a Message to the inner handler, with arg1
 * set to 0 for success or 1 for failure, and the handler calls the matching abstract callback;
 * mException carries the cause across that hop.
 */
package com.bellano.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.bellano.api.MGDyCallback;
import com.bellano.framework.model.SiteSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * configuration updater.
 */
public abstract class ConfigDownloadWorker {
	/** the context. */
	Context mContext;
	/** the exception. */
	Exception mException;
	/** it indecates the result of downloading. */
	Boolean isSuccessful;

	/** Instantiates a new site download worker. */
	public ConfigDownloadWorker(Context ctx, String productName,
			HashMap<String, String> params) {
		mContext = ctx;
		// This runs before the subclass constructor body, so subclass fields are not yet set when
		// the request starts.
		getConfig(productName, params);
	}

	protected void getConfig(String productName, HashMap<String, String> params) {
		// With no context nothing is sent, and neither callback ever fires.
		if (mContext == null) {
			// update failed
			return;
		}
		try {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("_tags", productName);
			if (params != null) {
				// The extra map is nested as a single JSON string; for example {a=1} is sent as
				// _params={"a":"1"}.
				requestParams.put("_params", new Gson().toJson(params));			
			}

			MGDyApi mgDyApi = new MGDyApi();
			mgDyApi.getDyConfig(requestParams, new MGDyCallback() {

				@Override
				public void onSuccess(byte[] bytes) {
					try {
						String string = new String(bytes, "UTF-8");
						JSONObject j = new JSONObject(string);
						// The parsed object is discarded; any exception from SiteSpec's
						// constructor sends the reply to the failure path before anything is
						// written.
						new SiteSpec(j);
						File root = new File(mContext.getFilesDir(), "repo");
						new File(root, "lastUrl.txt").delete();
						root.mkdir();
						File target = new File(root, "site.txt");
						// Bytes go to a temp file that is then renamed, so site.txt never holds a
						// partial write; a write error deletes the temp file and goes to the failure path.
						File temp = new File(root, "site_tmp");

						try {
							FileOutputStream fos = new FileOutputStream(temp);
							try {
								fos.write(bytes);
							} finally {
								fos.close();
							}
							if (!temp.renameTo(target)) {
								throw new IOException("rename failed");
							}
						} catch (Exception e) {
							temp.delete();
							throw e;
						}
						//download successful
						isSuccessful = true;

						Message msg1 = new Message();
						msg1.arg1 = 0;
						// The no-arg Handler constructor binds to the current thread's Looper, so
						// the callback runs on the thread that delivered this reply.
						handler h = new handler();
						h.sendMessage(msg1);

					} catch (Exception e) {
						Log.w("loader", "fail to download site", e);
						mException = e;
						isSuccessful = false;
						Message msg1 = new Message();
						msg1.arg1 = 1;
						handler h = new handler();
						h.sendMessage(msg1);
					}
				}

				@Override
				public void onFailure(int statusCode, String error_msg) {
					mException = new Exception();
					isSuccessful = false;
					Message msg1 = new Message();
					msg1.arg1 = 1;
					handler h = new handler();
					h.sendMessage(msg1);
				}

			});

		} catch (Exception e) {
			Log.w("loader", "fail to download site", e);
			mException = e;
			Message msg1 = new Message();
			msg1.arg1 = 1;
			handler h = new handler();
			h.sendMessage(msg1);
		}
	}	

	/**
	 * when downloading was failed called.
	 */
	public abstract void onFail(Exception e);

	/**
	 * when downloading was successful called.
	 */
	public abstract void onSuccess();

	class handler extends Handler {
		public handler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.arg1;
			switch (action) {
			// A value of 1 calls onFail with the stored exception; any value other than 0 or 1 is
			// ignored.
			case 0:
				onSuccess();
				break;
			case 1:
				onFail(mException);
			}
		}
	}
}
