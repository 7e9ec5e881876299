package stubserver.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Api;
import stubserver.Call;
import stubserver.StubServers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's web servers (part of the stand-in for the app's servers):
 * - the H5 pages the app links to, GET <any host>/webapp/<name> (userprotocol, userforbidden,
 *   sysloginproblem, userguide, sklist, userfeedback, userreport, syscontact); the feedback page's
 *   data, /webapp/feedback: POST content adds an entry (with the request's Reffer header), GET lists them;
 * - the offline web packages: each folder of stubs/server/h5 (config.json + www/) is zipped at start
 *   with a cert.json (per file: its MD5, RSA-encrypted with web_rsa_private.pem, base64);
 *   POST www.app-host.example/app/system/v1/lc/h5new (signed; data = [{id, version}] the app has)
 *   lists the packages newer than the app's with their md5 and URL; GET /h5/<id>.amr serves one;
 * - the web engine config, GET www.app-vendor.example/mobile_lc/xwalk (signed);
 * - the analytics log server, POST www.app-vendor.example/mobile_applog/<kind>: keeps each line.
 */
public final class WebServer {
	static final String PACKAGE_HOST = "www.app-host.example";
	static final String LOG_HOST = "www.app-vendor.example";

	private static final Map<String, String> PAGES = new LinkedHashMap<>();

	static {
		PAGES.put("userprotocol", "用户协议|使用本应用即表示你同意遵守本协议。");
		PAGES.put("userforbidden", "禁止发布的内容|请勿发布违法、侵权或虚假的技能信息。");
		PAGES.put("sysloginproblem", "登录遇到问题|收不到验证码时，请检查手机号后稍候重试。");
		PAGES.put("userguide", "新手指南|发布你的技能，或预约别人的技能。");
		PAGES.put("sklist", "技能清单|你可以发布的技能类别。");
		PAGES.put("userfeedback", "意见反馈|请告诉我们你的意见。");
		PAGES.put("userreport", "举报|举报用户：");
		PAGES.put("syscontact", "联系我们|客服邮箱 service@app.example");
	}

	/** One package as served: its zip, the md5 listed for it, and its version. */
	private static final class Pkg {
		final String id, version, md5;
		byte[] zip;

		Pkg(String id, String version, byte[] zip) {
			this.id = id;
			this.version = version;
			this.zip = zip;
			this.md5 = hex(digest(zip));
		}
	}

	private static final Map<String, Pkg> packages = new LinkedHashMap<>();
	private static final List<String> logs = new ArrayList<>();
	private static final List<Map<String, String>> feedback = new ArrayList<>();

	public static void addRoutes() {
		File dir = new File(System.getProperty("stub.dir", "stubs/server"), "h5");
		File[] folders = dir.listFiles(File::isDirectory);
		for (int i = 0; folders != null && i < folders.length; i++) {
			try {
				byte[] zip = pack(folders[i]);
				String version = JsonParser.parseString(read(new File(folders[i], "config.json"))).getAsJsonObject()
						.get("version").getAsString();
				packages.put(folders[i].getName(), new Pkg(folders[i].getName(), version, zip));
			} catch (Exception e) {
				throw new IllegalStateException("web package " + folders[i], e);
			}
		}
		StubServers.route("*", "/webapp/*", WebServer::page);
		StubServers.route("*", "/webapp/feedback", WebServer::feedback);
		Api.route(PACKAGE_HOST, "/app/system/v1/lc/h5new", WebServer::updates);
		StubServers.route(PACKAGE_HOST, "/h5/*", WebServer::download);
		Api.route(LOG_HOST, "/mobile_lc/xwalk",
				c -> Api.obj("enable", false, "useCache", true, "useBaseCache", true, "useVirtualHost", false));
		StubServers.route(LOG_HOST, "/mobile_applog/*", WebServer::log);
	}

	/** The analytics lines received, each "<kind>\t<line>". */
	public static synchronized List<String> logs() {
		return new ArrayList<>(logs);
	}

	private static void page(Call call) throws Exception {
		String name = call.path.substring(call.path.lastIndexOf('/') + 1);
		String page = PAGES.get(name);
		if (page == null) {
			call.reply(404, "text/plain; charset=utf-8", "no page " + name);
			return;
		}
		String title = page.substring(0, page.indexOf('|'));
		String text = page.substring(page.indexOf('|') + 1) + escape(call.param("userName"));
		call.reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
	}

	private static synchronized void feedback(Call call) throws Exception {
		if (call.method.equals("POST")) {
			Map<String, String> entry = new LinkedHashMap<>();
			entry.put("content", call.param("content"));
			entry.put("referer", call.header("Reffer") == null ? "" : call.header("Reffer"));
			feedback.add(entry);
		}
		call.reply(200, "application/json; charset=utf-8", Api.GSON.toJson(Api.obj("count", feedback.size(), "list", feedback)));
	}

	private static synchronized Object updates(Call call) {
		Map<String, String> installed = new LinkedHashMap<>();
		try {
			for (JsonElement e : JsonParser.parseString(call.param("data")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				installed.put(o.get("id").getAsString(), o.get("version").getAsString());
			}
		} catch (Exception e) {
			throw new Api.Error(Api.BAD_PARAM, "data 格式错误");
		}
		List<Object> list = new ArrayList<>();
		for (Pkg p : packages.values()) {
			String have = installed.get(p.id);
			if (have == null || newer(p.version, have)) {
				list.add(Api.obj("id", p.id, "staticName", "", "version", p.version, "required", 1, "md5", p.md5,
						"url", "http://" + PACKAGE_HOST + "/h5/" + p.id + ".amr"));
			}
		}
		return Api.obj("moduleInfos", list);
	}

	private static synchronized void download(Call call) throws Exception {
		String name = call.path.substring(call.path.lastIndexOf('/') + 1);
		Pkg p = name.endsWith(".amr") ? packages.get(name.substring(0, name.length() - 4)) : null;
		if (p == null) call.reply(404, "text/plain; charset=utf-8", "no package " + name);
		else call.reply(200, "application/zip", p.zip.clone());
	}

	private static void log(Call call) throws Exception {
		String kind = call.path.substring(call.path.lastIndexOf('/') + 1);
		synchronized (WebServer.class) {
			for (String line : new String(call.body, StandardCharsets.UTF_8).split("\n")) {
				if (!line.isEmpty()) logs.add(kind + "\t" + line);
			}
		}
		call.reply(200, "application/json; charset=utf-8", "{\"status\":\"ok\"}");
	}

	private static boolean newer(String server, String app) {
		try {
			return Integer.parseInt(server) > Integer.parseInt(app);
		} catch (NumberFormatException e) {
			return !server.equals(app);
		}
	}

	/** The folder's files and a cert.json signing each of them, as a zip. */
	static byte[] pack(File folder) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<>();
		collect(folder, "", files);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, privateKey());
		JsonArray cert = new JsonArray();
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("file", f.getKey());
			o.addProperty("md5", Base64.getEncoder().encodeToString(rsa.doFinal(hex(digest(f.getValue())).getBytes(StandardCharsets.UTF_8))));
			cert.add(o);
		}
		files.put("cert.json", cert.toString().getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(f.getKey()));
				zip.write(f.getValue());
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	private static void collect(File dir, String prefix, Map<String, byte[]> into) throws Exception {
		File[] list = dir.listFiles();
		java.util.Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) collect(f, prefix + f.getName() + "/", into);
			else if (!f.getName().equals("cert.json")) into.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
		}
	}

	private static PrivateKey privateKey() throws Exception {
		String pem = read(new File(System.getProperty("stub.dir", "stubs/server"), "web_rsa_private.pem"));
		String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (byte b : d) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private WebServer() {
	}
}
