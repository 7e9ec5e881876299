package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's image host (part of the stand-in for the app's servers): POST /upload/image
 * (multipart, part "image", signed like every API call) keeps the bytes in memory and answers
 * {img (URL), path, imageId}; GET of that URL serves the bytes back. The images the seed data names
 * are plain solid-colour placeholders made at start.
 */
public final class UploadHost {

	public static final String HOST = "www.imagehost.example";
	private static final String BASE = "http://" + HOST;

	private final Map<String, byte[]> images = new LinkedHashMap<>();
	private int nextId = 1;

	void addRoutes() {
		Api.route(HOST, "/upload/image", this::upload);
		StubServers.route(HOST, "/img/*", call -> {
			byte[] data = get(call.path);
			if (data == null) call.reply(404, "text/plain", "no image " + call.path);
			else call.reply(200, isPng(data) ? "image/png" : "image/jpeg", data);
		});
	}

	private synchronized Object upload(Call call) {
		Call.Part part = call.files.get("image");
		if (part == null && !call.files.isEmpty()) part = call.files.values().iterator().next();
		if (part == null || part.data.length == 0) throw new Api.Error(Api.BAD_PARAM, "没有图片");
		int id = nextId++;
		String path = "/img/up-" + id + (isPng(part.data) ? ".png" : ".jpg");
		images.put(path, part.data);
		return Api.obj("img", url(path), "path", path, "imageId", id);
	}

	/** The bytes stored under a path ("/img/...") or its URL, or null. */
	public synchronized byte[] get(String pathOrUrl) {
		return images.get(path(pathOrUrl));
	}

	public synchronized int count() {
		return images.size();
	}

	/** The URL of a stored path; a full URL stays as it is. */
	public static String url(String pathOrUrl) {
		if (pathOrUrl == null || pathOrUrl.isEmpty()) return "";
		return pathOrUrl.startsWith("/") ? BASE + pathOrUrl : pathOrUrl;
	}

	/** The stored path of one of this host's URLs; anything else stays as it is. */
	public static String path(String pathOrUrl) {
		if (pathOrUrl == null) return "";
		for (String prefix : new String[] {BASE, "https://" + HOST}) {
			if (pathOrUrl.startsWith(prefix + "/")) return pathOrUrl.substring(prefix.length());
		}
		return pathOrUrl;
	}

	/** Makes a solid-colour placeholder for a seed image path, unless one is stored. */
	synchronized void placeholder(String path) {
		if (path == null || !path.startsWith("/img/") || images.containsKey(path)) return;
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		images.put(path, png(96, 96, rgb));
	}

	private static boolean isPng(byte[] d) {
		return d.length > 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) {
		try {
			byte[] raw = new byte[h * (1 + 3 * w)];
			for (int y = 0, i = 0; y < h; y++) {
				raw[i++] = 0;
				for (int x = 0; x < w; x++) {
					raw[i++] = (byte) (rgb >> 16);
					raw[i++] = (byte) (rgb >> 8);
					raw[i++] = (byte) rgb;
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw);
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
