package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request to the stand-in servers (part of the stand-in for the app's servers): host, path, the
 * parameters of the query and of a form or multipart body, the uploaded files, and the reply.
 */
public final class Call {

	/** One file part of a multipart body. */
	public static final class Part {
		public final String name, fileName, contentType;
		public final byte[] data;

		Part(String name, String fileName, String contentType, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final HttpExchange exchange;
	public final String method, scheme, host, path;
	public final byte[] body;
	/** Query, then form body, then multipart text fields; a later key replaces an earlier one. */
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Part> files = new LinkedHashMap<>();
	private boolean replied;

	Call(HttpExchange exchange, String scheme) throws IOException {
		this.exchange = exchange;
		this.scheme = scheme;
		this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
		String h = exchange.getRequestHeaders().getFirst("Host");
		if (h == null) h = "";
		int colon = h.lastIndexOf(':');
		if (colon > 0 && h.indexOf(']') < colon) h = h.substring(0, colon);
		this.host = h.toLowerCase(Locale.ROOT);
		this.path = exchange.getRequestURI().getRawPath();
		this.body = readAll(exchange.getRequestBody());
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
		if (lower.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		} else if (lower.startsWith("multipart/")) {
			parseMultipart(type);
		}
	}

	public String param(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	public boolean replied() {
		return replied;
	}

	public void reply(int status, String contentType, byte[] data) throws IOException {
		replied = true;
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public void reply(int status, String contentType, String text) throws IOException {
		reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(String contentType) {
		String boundary = attribute(contentType, "boundary");
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next - 2; // CRLF before the next delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
			String disposition = null, partType = null;
			for (String line : head.split("\r\n")) {
				String l = line.toLowerCase(Locale.ROOT);
				if (l.startsWith("content-disposition:")) disposition = line;
				else if (l.startsWith("content-type:")) partType = line.substring(13).trim();
			}
			String name = attribute(disposition, "name");
			String fileName = attribute(disposition, "filename");
			if (name != null) {
				if (fileName != null || partType != null && !partType.startsWith("text/")) {
					files.put(name, new Part(name, fileName, partType, data));
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	/** Value of a `key=value` or `key="value"` attribute in a header line, or null. */
	private static String attribute(String header, String key) {
		if (header == null) return null;
		for (String piece : header.split(";")) {
			String p = piece.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
				String v = p.substring(key.length() + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
