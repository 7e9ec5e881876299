/*
 * Describes one HTTP request: method, URL string, header map, optional body, tag and cache flag,
 * all set by Builder.build. Executors read it through the accessors. create instead turns it into
 * a Chromium HttpUrlRequest, attaching the body only for methods that carry one, and reports the
 * start time and an estimated byte size to an AMRequestListener. newBuilder starts a Builder from
 * the current values so a variant can be built.
 */
package com.ixronex.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.chromium.net.HttpUrlRequest;
import org.chromium.net.HttpUrlRequestFactory;
import org.chromium.net.HttpUrlRequestListener;

public final class AMRequest {
    private final String method;
    private final String urlString;
    private URL url;
    private final Map<String, String> headers;
    private final AMRequestBody body;
    private final Object tag;
    private final boolean cache;

    private AMRequest(Builder builder) {
        this.method = builder.method;
        this.urlString = builder.urlString;
        // A null map from the builder becomes an empty one, so headers() never returns null.
        this.headers = builder.headers != null ? builder.headers : new HashMap<String, String>();
        // Without an explicit tag the request tags itself, so tag() is never null; that tag is not
        // an Integer, so AMExecutorVolley.cancelRequest cannot match it.
        this.tag = builder.tag != null ? builder.tag : this;
        this.cache = builder.cache;
        this.body = builder.body;
    }

    /**
     * Comparison is case-sensitive, so a lowercase "post" gets no body in create; GET and HEAD
     * never get one.
     */
    private static boolean hasRequestBody(String method) {
        return   method.equals("POST")
                || method.equals("PUT")
                || method.equals("PATCH")
                || method.equals("DELETE");
    }

    public URL url() {
        try {
            URL url = this.url;
            // Parsed on the first call and cached in url; a malformed string is rethrown unchecked
            // on every call, since nothing gets cached.
            return url != null ? url : (this.url = new URL(this.urlString));
        } catch (MalformedURLException e) {
            throw new RuntimeException("Malformed URL: " + this.urlString, e);
        }
    }

    public String urlString() {
        return this.urlString;
    }

    public String method() {
        return this.method;
    }

    public Map<String, String> headers() {
        return this.headers;
    }

    public String header(String name) {
        return this.headers.get(name);
    }

    public AMRequestBody body() {
        return body;
    }

    public Object tag() {
        return tag;
    }

    public boolean shouldCache() {
        return cache;
    }

    public Builder newBuilder() {return new Builder(this);}

    HttpUrlRequest create(HttpUrlRequestFactory factory, HttpUrlRequestListener requestListener, AMRequestListener listener) {
        HttpUrlRequest request = factory.createRequest(urlString, 3,
                headers, requestListener);
        request.setHttpMethod(method);

        byte[] content = null;
        if (hasRequestBody(method) && body != null) {
            String contentType = body.contentType().toString();
            // Precomputed bytes from getBytes are used when present; otherwise the body is written
            // into a fresh buffer.
            if (body.getBytes() == null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    body.writeTo(baos);
                    content = baos.toByteArray();
                } catch (IOException e) {
                    // ignore
                } finally {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            } else {
                content = body.getBytes();
            }
            request.setUploadData(contentType, content);
        }

        // OnStart
        if (listener != null) {
            // The size is the header key and value bytes plus the body length, without separators
            // or the request line.
            long requestSize = 0;
            requestSize += getMapSizeInByte(headers);
            requestSize += (content == null ? 0 : content.length);

            long startTime = System.currentTimeMillis();
            listener.onStart(startTime, requestSize);
        }

        return request;
    }

    /**
     * 所有key,value的字节数之和
     */
    static long getMapSizeInByte(Map<String, String> map) {
        long totalKeyValueSize = 0;
        if (map != null && map.size() != 0) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Map.Entry<String, String> mapEntry : set) {
                if (mapEntry.getKey() != null) {
                    totalKeyValueSize += mapEntry.getKey().getBytes().length;
                }
                if (mapEntry.getValue() != null) {
                    totalKeyValueSize += mapEntry.getValue().getBytes().length;
                }
            }
        }

        return totalKeyValueSize;
    }

    public static class Builder {
        private String method;
        private Map<String, String> headers;
        private AMRequestBody body;
        private Object tag;
        private boolean cache;
        private String urlString;

        /**
         * Defaults to GET with an empty, mutable header map and caching off; url must still be set
         * before build.
         */
        public Builder() {
            this.method = "GET";
            this.headers = new HashMap<>();
            this.cache = false;
        }

        public Builder(AMRequest request) {
            this.method = request.method;
            this.urlString = request.urlString;
            // The header map is taken by reference, so header, addHeader and removeHeader on this
            // builder also change the map held by the source request.
            this.headers = request.headers != null ? request.headers : new HashMap<String, String>();
            this.tag = request.tag;
            this.body = request.body;
            this.cache = request.cache;
        }

        public Builder url(String url) {
            if (url == null) throw new IllegalArgumentException("url == null");
            this.urlString = url;
            return this;
        }

        /**
         * header and addHeader behave the same: each replaces any earlier value for the name,
         * because the map holds one value per key.
         */
        public Builder header(String name, String value) {
            this.headers.put(name, value);
            return this;
        }

        public Builder addHeader(String name, String value) {
            this.headers.put(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            this.headers.remove(name);
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            // The given map is kept, not copied; null becomes a new empty map so later header
            // calls still work.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            return this;
        }

        public Builder shouldCache(boolean shouldCache) {
            this.cache = shouldCache;
            return this;
        }

        /**
         * get, head and delete clear any body set earlier, while post, put and patch store the
         * body they are given, which may be null.
         */
        public Builder get() {
            return this.method("GET", null);
        }

        public Builder head() {
            return this.method("HEAD", null);
        }

        public Builder post(AMRequestBody body) {
            return this.method("POST", body);
        }

        public Builder delete() {
            return this.method("DELETE", null);
        }

        public Builder put(AMRequestBody body) {
            return this.method("PUT", body);
        }

        public Builder patch(AMRequestBody body) {
            return this.method("PATCH", body);
        }

        private Builder method(String method, AMRequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Only the URL is checked. url(null) already fails with IllegalArgumentException, so this
         * catches a builder on which url was never called.
         */
        public AMRequest build() {
            if (this.urlString == null) {
                throw new IllegalStateException("url == null");
            } else {
                return new AMRequest(this);
            }
        }
    }
}
