/*
 * A mutable record of one request's sizes, timing, host, IP, path and result code, printed into
 * the stats log.
 */
package com.bellano.api;

/**
 * What BaseApi records about one request, for the network statistics.
 */
public class NetworkEvent {
	public int mRequestSize = 0;
	public int mSysCode = 0;
	public int mResponseSize = 0;
	public long mRequestStart = 0;
	public long mRequestStop = 0;
	public String mAuthority = "";
	public String mIpAddress = "";
	public String mRequestPath = "";

	@Override
	public String toString() {
		// The duration is stop minus start, e.g. 1000 and 1250 print ms=250.
		return mRequestPath + " host=" + mAuthority + " ip=" + mIpAddress + " code=" + mSysCode + " up=" + mRequestSize
				+ " down=" + mResponseSize + " ms=" + (mRequestStop - mRequestStart);
	}
}
