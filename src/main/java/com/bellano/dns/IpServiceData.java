package com.bellano.dns;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The IP service's answer: for each asked host its addresses, how long they hold (seconds) and how
 * many to keep, and the addresses of the IP service itself (with its port when not 80).
 */
public class IpServiceData extends MGBaseData {

	private Result result;

	public Result getResult() {
		if (result == null) {
			result = new Result();
		}
		return result;
	}

	public static class Result {
		public int ipservice_port;
		private List<DnsData> dns;
		private List<String> ipservice;

		public List<DnsData> getDns() {
			return dns == null ? new ArrayList<DnsData>() : dns;
		}

		public List<String> getIpService() {
			return ipservice == null ? new ArrayList<String>() : ipservice;
		}
	}

	public static class DnsData {
		public String domain;
		public int timeout;
		public int maxItems;
		private List<String> ips;

		public List<String> getIps() {
			return ips == null ? new ArrayList<String>() : ips;
		}
	}
}
