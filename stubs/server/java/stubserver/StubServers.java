package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers. The app names its servers by host (www.service.example,
 * www.shop.example, ...); stubs/server/hosts maps each of them to 127.0.0.1 (-Djdk.net.hosts.file),
 * and this class serves them all from one HTTP server (port 80) and one HTTPS server (port 443, key
 * store from -Dstub.keystore, default target/stub-tls.jks, password changeit), dispatching on the Host
 * header and the path. Each part adds its own routes in start(); tests start the servers in-process
 * (start() is idempotent) and so does ./run. Ports: -Dstub.http.port, -Dstub.https.port. Data files
 * are read from -Dstub.dir (default stubs/server).
 */
public final class StubServers {

	/** Answers one request (write the reply with call.reply). */
	public interface Handler {
		void handle(Call call) throws Exception;
	}

	private static final Map<String, Handler> routes = new LinkedHashMap<>();
	private static boolean started;
	private static AppBackend app;
	private static UploadHost uploads;
	private static int httpPort, httpsPort;

	public static synchronized void start() {
		if (started) return;
		uploads = new UploadHost();
		app = new AppBackend(uploads);
		// One line per part; each adds its routes with route(...) or Api.route(...):
		uploads.addRoutes(); // upload host (www.imagehost.example)
		app.addRoutes(); // app backend (knight.md §6)
		stubserver.pay.PayServer.addRoutes(app); // payment server (pay.md §6)
		stubserver.web.WebServer.addRoutes(); // web: H5 pages, web packages, engine config, analytics log
		stubserver.im.ImAuth.addRoutes(); // IM: iauth and counters (www.chat.example, www.shop.example)
		stubserver.dns.IpService.addRoutes(); // HTTP-DNS IP service (base.md §1 job 3)
		stubserver.dynamic.SiteConfig.addRoutes(); // dynamic modules: site config and code files (base.md §1 job 4)
		try {
			listen();
		} catch (Exception e) {
			// A port in use here usually means a second copy of these classes (another class loader, e.g.
			// a second Robolectric sandbox) started them already: keep package stubserver out of the sandbox.
			throw new IllegalStateException("stand-in servers: cannot start (ports in use?)", e);
		}
		started = true;
	}

	/** The app backend's state, for tests and the start script. */
	public static AppBackend app() {
		start();
		return app;
	}

	/** The upload host's stored images. */
	public static UploadHost uploads() {
		start();
		return uploads;
	}

	public static int httpPort() {
		return httpPort;
	}

	public static int httpsPort() {
		return httpsPort;
	}

	/**
	 * Adds a route: host exactly as the app names it, or "*" for any host; path exact, or ending in
	 * "/*" for every path under it. Can be called before or after start.
	 */
	public static void route(String host, String path, Handler handler) {
		synchronized (routes) {
			routes.put(host.toLowerCase() + " " + path, handler);
		}
	}

	/** A data file of the stand-in servers (apps.properties, data/*.json). */
	static File file(String name) {
		return new File(System.getProperty("stub.dir", "stubs/server"), name);
	}

	private static Handler find(String host, String path) {
		synchronized (routes) {
			for (String h : new String[] {host, "*"}) {
				Handler exact = routes.get(h + " " + path);
				if (exact != null) return exact;
				String p = path;
				for (int cut; (cut = p.lastIndexOf('/')) >= 0; p = p.substring(0, cut)) {
					Handler under = routes.get(h + " " + p.substring(0, cut) + "/*");
					if (under != null) return under;
				}
			}
		}
		return null;
	}

	private static void serve(HttpExchange exchange, String scheme) {
		try {
			Call call = new Call(exchange, scheme);
			Handler handler = find(call.host, call.path);
			if (handler == null) {
				call.reply(404, "text/plain; charset=utf-8", "no route for " + call.host + call.path);
				return;
			}
			try {
				handler.handle(call);
			} catch (Exception e) {
				e.printStackTrace();
				if (!call.replied()) call.reply(500, "text/plain; charset=utf-8", String.valueOf(e));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static void listen() throws Exception {
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("stub.http.port", 80)), 64);
		http.createContext("/", ex -> serve(ex, "http"));
		http.setExecutor(pool);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("stub.https.port", 443)), 64);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", ex -> serve(ex, "https"));
		https.setExecutor(pool);
		// The servers' dispatcher threads inherit daemon status from the thread that starts them, so a
		// daemon thread starts them: they never keep a test JVM or ./run alive.
		Thread starter = new Thread(() -> {
			http.start();
			https.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		httpPort = http.getAddress().getPort();
		httpsPort = https.getAddress().getPort();
	}

	private static SSLContext tls() throws Exception {
		File ks = new File(System.getProperty("stub.keystore", "target/stub-tls.jks"));
		if (!ks.isFile()) {
			new ProcessBuilder("sh", file("make-keystore.sh").getPath(), ks.getPath()).inheritIO().start().waitFor();
		}
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private StubServers() {
	}
}
