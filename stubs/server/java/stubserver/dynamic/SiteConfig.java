package stubserver.dynamic;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import stubserver.Api;
import stubserver.Call;
import stubserver.StubServers;

/**
 * Stand-in for the dynamic-framework server (part of the stand-in for the app's servers). It serves
 * the module jars the build makes (target/dynamic/*.jar, -Dstub.dynamic.dir): POST
 * www.shop.example/nmapi/system/v1/lc/index (signed, _tags = product) answers the site config
 * built from them, one code file per jar (id, url, MD5) and one fragment per top-level class in it
 * (id = simple name in lower case); /nmapi/system/v1/lc/file/NAME answers the jar itself.
 */
public final class SiteConfig {
	static final String HOST = "www.shop.example";
	static final String FILES = "/nmapi/system/v1/lc/file/";

	public static void addRoutes() {
		StubServers.route(HOST, "/nmapi/system/v1/lc/index", SiteConfig::site);
		StubServers.route(HOST, FILES + "*", call -> {
			File jar = new File(dir(), call.path.substring(FILES.length()));
			if (!signed(call.params) || !jar.isFile() || !jar.getName().endsWith(".jar")) {
				call.reply(404, "text/plain; charset=utf-8", "no module " + call.path);
				return;
			}
			call.reply(200, "application/java-archive", Files.readAllBytes(jar.toPath()));
		});
	}

	static File dir() {
		return new File(System.getProperty("stub.dynamic.dir", "target/dynamic"));
	}

	static boolean signed(Map<String, String> params) {
		String secret = Api.secret(params.get("_app"));
		return secret != null && Api.sign(secret, params).equals(params.get("_at"));
	}

	static void site(Call call) throws Exception {
		if (!signed(call.params)) {
			call.reply(200, "application/json; charset=utf-8", Api.GSON.toJson(Api.obj("status",
					Api.obj("code", Api.BAD_SIGNATURE, "msg", "签名错误"))));
			return;
		}
		List<Object> files = new ArrayList<>();
		List<Object> fragments = new ArrayList<>();
		File[] jars = dir().listFiles((d, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			String id = jar.getName().substring(0, jar.getName().length() - 4);
			files.add(Api.obj("id", id, "url", "https://" + HOST + FILES + jar.getName(),
					"md5", md5(Files.readAllBytes(jar.toPath()))));
			try (ZipFile zip = new ZipFile(jar)) {
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
					String name = e.nextElement().getName();
					if (name.endsWith(".class") && !name.contains("$")) {
						String cls = name.substring(0, name.length() - 6).replace('/', '.');
						String simple = cls.substring(cls.lastIndexOf('.') + 1);
						fragments.add(Api.obj("id", simple.toLowerCase(Locale.ROOT), "name", cls, "code", id));
					}
				}
			}
		}
		Map<String, Object> site = Api.obj("id", call.param("_tags"), "files", files, "fragments", fragments);
		call.reply(200, "application/json; charset=utf-8", Api.GSON.toJson(site));
	}

	static String md5(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private SiteConfig() {
	}
}
