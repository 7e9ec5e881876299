package stubserver.dns;

import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.Api;
import stubserver.Call;
import stubserver.StubServers;

/**
 * Stand-in for the HTTP-DNS IP service (part of the stand-in for the app's servers), on any host:
 * GET /ipservice?func=dns_resolver&domains=a,b,... resolves each host with this machine's resolver
 * (the hosts file) and answers, for a host served by this machine, the address the request came
 * in on (with the port when not 80); the IP service's own address is that address too.
 * POST /ipservice?func=feedback takes the app's speed-test report (JSON). GET /ipavailable.html
 * answers "1001", the body the app's speed test checks.
 */
public final class IpService {
	/** Seconds an answered address holds, and how many the app keeps per host. */
	static final int TIMEOUT = 600, MAX_ITEMS = 4;

	public static void addRoutes() {
		StubServers.route("*", "/ipservice", IpService::handle);
		StubServers.route("*", "/ipavailable.html", call -> call.reply(200, "text/plain", "1001"));
	}

	static void handle(Call call) throws Exception {
		String func = call.param("func");
		Object result;
		if ("dns_resolver".equals(func)) {
			InetSocketAddress local = call.exchange.getLocalAddress();
			String here = local.getAddress().getHostAddress();
			String port = local.getPort() == 80 ? "" : ":" + local.getPort();
			List<Object> dns = new ArrayList<>();
			for (String domain : call.param("domains").split(",")) {
				if (!domain.trim().isEmpty() && servedHere(domain.trim())) {
					dns.add(Api.obj("domain", domain.trim(), "ips", Collections.singletonList(here + port), "timeout", TIMEOUT,
							"maxItems", MAX_ITEMS));
				}
			}
			List<String> self = new ArrayList<>();
			self.add(here);
			result = Api.obj("dns", dns, "ipservice", self, "ipservice_port", local.getPort() == 80 ? 0 : local.getPort());
		} else if ("feedback".equals(func) && "POST".equals(call.method)) {
			JsonParser.parseString(new String(call.body, "UTF-8")).getAsJsonObject();
			result = null;
		} else {
			call.reply(200, "application/json; charset=utf-8", Api.GSON.toJson(envelope(Api.BAD_PARAM, "未知的 func", null)));
			return;
		}
		call.reply(200, "application/json; charset=utf-8", Api.GSON.toJson(envelope(Api.OK, "", result)));
	}

	/** Whether the host resolves to an address of this machine. */
	static boolean servedHere(String host) {
		try {
			for (InetAddress a : InetAddress.getAllByName(host)) {
				if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null) {
					return true;
				}
			}
		} catch (Exception e) {
			// not resolvable: not answered
		}
		return false;
	}

	private static Map<String, Object> envelope(int code, String msg, Object result) {
		return Api.obj("status", Api.obj("code", code, "msg", msg), "result", result == null ? Api.obj() : result);
	}

	private IpService() {
	}
}
