// Stand-in IM server (the app's IM backend can't be had): its file side on the stand-in servers.
package stubserver.im;

import stubserver.Api;
import stubserver.Call;
import stubserver.StubServers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Chat pictures: upload (POST /upload/addpic/ on www.im-platform.example and www.shop.example, multipart: "dao" the
 * caller's IM token, "image" the picture) keeps the picture and answers its address in result.url, which ends in
 * _WxH.jpg (the picture's size); GET of that address serves it, also with a size suffix (_160x160.jpg) appended,
 * as an image host does. Emoji packs: getEmotion (POST www.shop.example/mtalk/emotion/getEmotion) lists the packs
 * on offer (tabid, groupid, groupversion, downloadurl, md5 of the zip), and each zip (group.json and its pictures)
 * is served from downloadurl, honouring byte ranges. The packs on offer are the ones the app bundles (groups 1-3,
 * version 1) plus any a test offers.
 */
public final class ImFiles {
    private static final String PIC_HOST = "www.im-platform.example";
    private static final Pattern SIZE_SUFFIX = Pattern.compile("_\\d+x\\d+\\.jpg$");

    private static final Map<String, byte[]> pictures = new LinkedHashMap<>();
    /** Packs on offer by tab id: {groupid, groupversion}, their zips by name and their md5 as offered. */
    private static final Map<Integer, int[]> packs = new TreeMap<>();
    private static final Map<String, byte[]> zips = new LinkedHashMap<>();
    private static final Map<String, String> md5s = new LinkedHashMap<>();
    private static final Map<String, Integer> served = new LinkedHashMap<>();
    private static volatile String lastUploadScheme;

    static void addRoutes() {
        for (String host : new String[] {PIC_HOST, "www.shop.example"}) {
            StubServers.route(host, "/upload/addpic/", ImFiles::upload);
        }
        StubServers.route(PIC_HOST, "/pic/*", call -> {
            byte[] data = picture(call.path);
            if (data == null) call.reply(404, "text/plain", "no picture " + call.path);
            else call.reply(200, "image/jpeg", data);
        });
        StubServers.route("www.shop.example", "/mtalk/emotion/getEmotion", ImFiles::emotions);
        StubServers.route(PIC_HOST, "/emotion/*", ImFiles::zip);
        synchronized (ImFiles.class) {
            for (int g = 1; g <= 3; g++) {
                packs.put(g, new int[] {g, 1});
            }
        }
    }

    private static void upload(Call call) throws IOException {
        lastUploadScheme = call.scheme;
        Call.Part part = call.files.get("image");
        String user = ImAuth.server().userOfToken(call.param("dao"));
        Map<String, Object> envelope = new LinkedHashMap<>();
        if (user == null) {
            envelope.put("status", Api.obj("code", Api.LOGIN_REQUIRED, "msg", "请先登录"));
        } else if (part == null || part.data.length == 0) {
            envelope.put("status", Api.obj("code", Api.BAD_PARAM, "msg", "没有图片"));
        } else {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.data));
            if (image == null) {
                envelope.put("status", Api.obj("code", Api.BAD_PARAM, "msg", "不是图片"));
            } else {
                String path;
                synchronized (ImFiles.class) {
                    path = "/pic/" + (pictures.size() + 1) + "_" + image.getWidth() + "x" + image.getHeight() + ".jpg";
                    pictures.put(path, part.data);
                }
                envelope.put("status", Api.obj("code", Api.OK, "msg", ""));
                envelope.put("result", Api.obj("url", "http://" + PIC_HOST + path));
            }
        }
        call.reply(200, "application/json; charset=utf-8", new com.google.gson.Gson().toJson(envelope));
    }

    /** "http" or "https": how the latest upload came in. */
    public static String lastUploadScheme() {
        return lastUploadScheme;
    }

    /** A kept picture by its path or address, with or without a size suffix; null when there is none. */
    public static synchronized byte[] picture(String pathOrUrl) {
        String path = pathOrUrl.startsWith("http://" + PIC_HOST) ? pathOrUrl.substring(("http://" + PIC_HOST).length()) : pathOrUrl;
        byte[] data = pictures.get(path);
        Matcher m = SIZE_SUFFIX.matcher(path);
        if (data == null && m.find() && m.start() > 0) {
            data = pictures.get(path.substring(0, m.start()));
        }
        return data;
    }

    private static synchronized void emotions(Call call) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : packs.entrySet()) {
            String name = "group" + e.getValue()[0] + "-" + e.getValue()[1] + ".zip";
            list.add(Api.obj("tabid", e.getKey(), "groupid", e.getValue()[0], "groupversion", e.getValue()[1],
                    "downloadurl", "http://" + PIC_HOST + "/emotion/" + name, "md5", md5s.getOrDefault(name, "")));
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("status", Api.obj("code", Api.OK, "msg", ""));
        envelope.put("result", Api.obj("tabconfigs", list));
        call.reply(200, "application/json; charset=utf-8", new com.google.gson.Gson().toJson(envelope));
    }

    private static void zip(Call call) throws IOException {
        byte[] data;
        synchronized (ImFiles.class) {
            data = zips.get(call.path.substring("/emotion/".length()));
            served.merge(call.path.substring("/emotion/".length()), 1, Integer::sum);
        }
        if (data == null) {
            call.reply(404, "text/plain", "no pack " + call.path);
            return;
        }
        String range = call.header("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            byte[] part = new byte[Math.max(0, to - from + 1)];
            System.arraycopy(data, from, part, 0, part.length);
            call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            call.reply(206, "application/zip", part);
        } else {
            call.reply(200, "application/zip", data);
        }
    }

    /** How often a pack's zip (e.g. group4-1.zip) was asked for. */
    public static synchronized int served(String name) {
        return served.getOrDefault(name, 0);
    }

    /**
     * Offers a pack under a tab: its group.json (type 0 inline emoji, 1 pictures, 2 GIFs) and one picture per tag.
     * With damaged set, the zip served is not the one whose md5 the list gives, as after a broken upload.
     */
    public static synchronized void offer(int tabId, int groupId, int version, int type, String title, String[] tags,
            boolean damaged) {
        String ext = type == 2 ? "gif" : "png";
        StringBuilder json = new StringBuilder("{\"groupId\":" + groupId + ",\"version\":" + version + ",\"type\":" + type
                + ",\"icon\":\"icon.png\",\"title\":\"" + title + "\",\"emotions\":[");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < tags.length; i++) {
                json.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"tag\":\"").append(tags[i])
                        .append("\",\"emotion\":\"").append(tags[i]).append("\",\"file\":\"e").append(i + 1).append('.')
                        .append(ext).append("\"}");
                put(zip, "e" + (i + 1) + "." + ext, picture(48, 0x3060c0 + 0x201000 * i, ext));
            }
            put(zip, "icon.png", picture(32, 0x808080, "png"));
            put(zip, "group.json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String name = "group" + groupId + "-" + version + ".zip";
        byte[] data = bytes.toByteArray();
        md5s.put(name, md5(data));
        if (damaged) {
            data = data.clone();
            data[data.length / 2] ^= 0x55;
        }
        zips.put(name, data);
        packs.put(tabId, new int[] {groupId, version});
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** A square picture of one colour (png, jpg or gif). */
    public static byte[] picture(int size, int rgb, String format) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private ImFiles() {
    }
}
