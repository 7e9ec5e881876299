package com.bellano.api;

/**
 * Decides when the network statistics are reported: at most once per monitor interval
 * (default one minute).
 */
public class NetworkMonitorTrigger {
	private long mInterval = 60 * 1000L;
	private long mLast = 0;

	public void setMonitorInterval(long interval) {
		mInterval = interval;
	}

	public synchronized boolean shouldMonitor() {
		long now = System.currentTimeMillis();
		if (now - mLast >= mInterval) {
			mLast = now;
			return true;
		}
		return false;
	}
}
