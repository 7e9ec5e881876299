package com.bellano.dns;

import java.util.HashMap;
import java.util.Map;

/**
 * What one round of speed tests found, sent back to the IP service: the network, the carrier, the
 * address chosen and each tested address's time in ms (3000 = no answer).
 */
public class FeedbackData {
	public String network;
	public String carrier;
	public String selectIP;
	public Map<String, String> ipsTimeout = new HashMap<String, String>();
}
