package com.brivazo.im.task.biz;

import android.os.Handler;

import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.task.MAsyncTask;
import com.brivazo.im.ui.activity.MessageActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Uploads the pictures of image messages (multipart: field "dao", file part "image") to the upload host, whose
 * answer carries the picture's address in result.url. Each uploaded message gets its address and goes to the
 * chat (21); a failed one too (22).
 */
public class UploadImageTask extends MAsyncTask {
    private final String url;
    private final String dao;
    private final List<ImageMessage> messages;

    public UploadImageTask(String url, String dao, List<ImageMessage> messages) {
        this.url = url;
        this.dao = dao;
        this.messages = messages;
    }

    @Override
    public int getTaskType() {
        return 2;
    }

    @Override
    public Object doTask() {
        for (ImageMessage message : messages) {
            String address = null;
            try {
                address = upload(new File(message.getSavePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (address != null) {
                message.setUrl(URLEncoder.encode(address));
            }
            Handler ui = MessageActivity.getUiHandler();
            if (ui != null) {
                ui.sendMessage(ui.obtainMessage(address != null ? HandlerConstant.HANDLER_IMAGE_UPLOAD_SUCESS : HandlerConstant.HANDLER_IMAGE_UPLOAD_FAILD, message));
            }
        }
        return null;
    }

    private String upload(File file) throws Exception {
        String boundary = "----im" + System.nanoTime();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"dao\"\r\n\r\n"
                    + (dao == null ? "" : dao) + "\r\n").getBytes("UTF-8"));
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        if (conn.getResponseCode() != 200) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        JSONObject json = new JSONObject(body.toString("UTF-8"));
        if (json.getJSONObject("status").getInt("code") != 1001) {
            return null;
        }
        String address = json.getJSONObject("result").optString("url");
        return address.isEmpty() ? null : address;
    }
}
