package com.bellano.dns;

/**
 * One speed test's result: the address and the time it took in ms.
 */
public class SpeedTestResult {
	public final String ipAddress;
	public final int speed;

	public SpeedTestResult(String ipAddress, int speed) {
		this.ipAddress = ipAddress;
		this.speed = speed;
	}
}
