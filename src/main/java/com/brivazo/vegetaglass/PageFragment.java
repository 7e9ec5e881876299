package com.brivazo.vegetaglass;

import android.app.Fragment;

/**
 * Base of every screen fragment: reports itself as a page under its own url, with the page shown
 * before as its refer.
 */
public class PageFragment extends Fragment {
	protected String mPageUrl;
	protected String mReferUrl;

	public void pageEvent(String url) {
		mReferUrl = PageActivity.sLastPageUrl;
		mPageUrl = url;
		PageActivity.sLastPageUrl = url;
	}
}
