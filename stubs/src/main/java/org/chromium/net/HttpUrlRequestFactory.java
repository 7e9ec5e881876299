// Stand-in for the old Cronet API's org.chromium.net.HttpUrlRequestFactory. The native network
// stack is not rebuilt: requests run over java.net.HttpURLConnection on a small thread pool and
// report to their listener on that thread, as Cronet's listeners were called off the main thread.
package org.chromium.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each started request runs on one of four shared pool threads: it sends the headers and any
 * upload body, records the status and headers, calls onResponseStarted, reads the whole body (the
 * error stream from status 400 up), then calls onRequestComplete. An IOException is kept for
 * getException, not thrown, and cancel only skips listener calls still to come.
 */
public class HttpUrlRequestFactory {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    public static HttpUrlRequestFactory createFactory(Context context) {
        return new HttpUrlRequestFactory();
    }

    /**
     * The priority argument is ignored, unlike Cronet, which gives it to its network stack.
     */
    public HttpUrlRequest createRequest(String url, int priority, Map<String, String> headers, HttpUrlRequestListener listener) {
        return new UrlConnectionRequest(url, headers, listener);
    }

    private static final class UrlConnectionRequest implements HttpUrlRequest, Runnable {
        private final String url;
        private final Map<String, String> headers;
        private final HttpUrlRequestListener listener;
        private String method = "GET";
        private String uploadType;
        private byte[] uploadData;
        private volatile boolean canceled;
        private int status;
        private String statusText;
        private String contentType;
        private long contentLength = -1;
        private Map<String, List<String>> responseHeaders = Collections.emptyMap();
        private byte[] body;
        private IOException exception;

        UrlConnectionRequest(String url, Map<String, String> headers, HttpUrlRequestListener listener) {
            this.url = url;
            this.headers = headers;
            this.listener = listener;
        }

        public void setHttpMethod(String method) { this.method = method; }

        public void setUploadData(String contentType, byte[] data) {
            uploadType = contentType;
            uploadData = data;
        }

        public void start() { POOL.execute(this); }

        public void cancel() { canceled = true; }

        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
                }
                if (uploadData != null) {
                    conn.setDoOutput(true);
                    if (uploadType != null) conn.setRequestProperty("Content-Type", uploadType);
                    OutputStream out = conn.getOutputStream();
                    out.write(uploadData);
                    out.close();
                }
                status = conn.getResponseCode();
                statusText = conn.getResponseMessage();
                contentType = conn.getContentType();
                contentLength = conn.getContentLengthLong();
                responseHeaders = conn.getHeaderFields();
                if (canceled) return;
                listener.onResponseStarted(this);
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                    in.close();
                }
                body = buf.toByteArray();
            } catch (IOException e) {
                exception = e;
            }
            if (!canceled) listener.onRequestComplete(this);
        }

        public int getHttpStatusCode() { return status; }

        public String getHttpStatusText() { return statusText; }

        public String getContentType() { return contentType; }

        public long getContentLength() { return contentLength; }

        public IOException getException() { return exception; }

        public Map<String, List<String>> getAllHeaders() { return responseHeaders; }

        public byte[] getResponseAsBytes() { return body; }
    }
}
