package com.brivazo.vegetaglass;

import android.app.Activity;

import java.util.Map;

/**
 * Base of every screen: it knows its page url and the page it was opened from (the refer), which
 * its page events report.
 */
public class PageActivity extends Activity {
	/** The page reported last; it is the refer of the next one. */
	static String sLastPageUrl = "";

	protected String mPageUrl;
	protected String mReferUrl;

	/**
	 * Reports this screen under its url: mPageUrl if set, else the Uri it was opened with, else
	 * its class name.
	 */
	public void pageEvent() {
		String url = mPageUrl;
		if (url == null || url.length() == 0) {
			url = getIntent() != null && getIntent().getData() != null ? getIntent().getDataString() : getClass().getName();
		}
		pageEvent(url);
	}

	public void pageEvent(String url) {
		pageEvent(url, mReferUrl == null ? sLastPageUrl : mReferUrl, null);
	}

	public void pageEvent(String url, String refer, Map<String, Object> extras) {
		mPageUrl = url;
		mReferUrl = refer;
		sLastPageUrl = url;
	}
}
