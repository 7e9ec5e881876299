package com.bellano.api;

/**
 * Told by BaseApi when the server rejects the login sign, so the app can fetch a new one.
 */
public interface RefreshSignListener {
	void onRefreshSign();
}
