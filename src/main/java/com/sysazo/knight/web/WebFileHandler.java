/*
 * Reads the asset fully into memory in 4 KB chunks, decodes it as UTF-8 and runs it by loading a
 * javascript: URL into the Cordova web view; any failure is only logged.
 */
package com.sysazo.knight.web;

import com.ixronex.utils.MGDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.cordova.CordovaWebView;

/**
 * Runs a script of the app's assets in the page a web view shows.
 */
public class WebFileHandler {

	public static void injectScriptFile(CordovaWebView view, String assetPath) {
		try {
			InputStream in = view.getContext().getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			view.loadUrl("javascript:" + out.toString("UTF-8"));
		} catch (Exception e) {
			MGDebug.e("WebFileHandler", "cannot inject " + assetPath + ": " + e);
		}
	}
}
