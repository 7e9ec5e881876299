/*
 * Extends Volley's Request with shared plumbing: it supplies headers and body, measures request
 * and response byte counts and timestamps, and reports them to an optional AMRequestListener
 * through onStart and onEnd. getUrl stamps the start time that getHeaders later reports with
 * onStart, and parseNetworkResponse or parseNetworkError stamps the end time and fires onEnd.
 * Successful responses are classified as JSON or MessagePack and handed to the subclass's
 * parserNetworkResponseContent. Parsed values reach the Response.Listener through deliverResponse.
 */
package com.ixronex.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.msgpack.MessagePack;

abstract class BaseRequest<T> extends Request<T> {
    /**
     * Created on first use by getGson and then shared by the requests of all subclasses.
     */
    private static Gson gson = null;
    private static MessagePack messagePack = null;
    /**
     * Timestamps are milliseconds from System.currentTimeMillis. requestSize and responseSize are
     * byte counts built up by getHeaders and the parse methods.
     */
    public long requestStartTime = 0;
    public long requestEndTime = 0;
    public long requestSize = 0;
    public long responseSize = 0;
    protected final Map<String, String> headers;
    protected final byte[] body;
    protected AMRequestListener mOnRequestListener = null;
    private final Response.Listener<T> listener;
    private String contentType = "";
    private String userAgent = null;

    public BaseRequest(int method, String url, Map<String, String> headers, byte[] body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.body = body;
        this.listener = listener;
    }

    protected static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    protected static MessagePack getMessagePack() {
        if (messagePack == null) {
            messagePack = new MessagePack();
        }
        return messagePack;
    }

    static long getMapSizeInByte(Map<String, String> map) {
        long result = 0;
        if (map != null && map.size() != 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() != null) {
                    result += entry.getKey().getBytes().length;
                }
                if (entry.getValue() != null) {
                    result += entry.getValue().getBytes().length;
                }
            }
        }
        return result;
    }

    /**
     * Only a value of exactly "application/x-msgpack" selects MSGPACK. A value with parameters,
     * such as "application/x-msgpack; charset=utf-8", or no headers at all, falls back to JSON.
     */
    static ResponseContentType getContentType(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        if (headers != null
                && headers.containsKey("Content-Type")
                && "application/x-msgpack".equals(headers.get("Content-Type"))) {
            return ResponseContentType.MSGPACK;
        } else {
            return ResponseContentType.JSON;
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setOnRequestListener(AMRequestListener mOnRequestListener) {
        this.mOnRequestListener = mOnRequestListener;
    }

    @Override
    public String getUrl() {
        // Records the start time each time the URL is read, so the onStart call in getHeaders
        // reports the most recent read.
        this.requestStartTime = System.currentTimeMillis();
        return super.getUrl();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers;
        if (this.headers != null) {
            headers = this.headers;
            if (!TextUtils.isEmpty(userAgent)) {
                // Writes into the map passed to the constructor, so the caller's map gains or
                // overwrites User-Agent.
                headers.put("User-Agent", userAgent);
            }
            // requestSize is added to and never reset, so a second getHeaders call counts the same
            // headers and body again.
            this.requestSize += getMapSizeInByte(headers);
            byte[] body = getBody();
            this.requestSize += (body == null ? 0 : body.length);
            if (mOnRequestListener != null) {
                mOnRequestListener.onStart(requestStartTime, requestSize);
            }
        } else {
            if (!TextUtils.isEmpty(userAgent)) {
                headers = new HashMap<>();
                headers.put("User-Agent", userAgent);
                // Counts the single header by hand: a 10-byte agent adds 10 + 10 = 20 bytes, since
                // "User-Agent" itself is 10 bytes.
                this.requestSize += (userAgent.getBytes().length + "User-Agent".getBytes().length);
            } else {
                // This map is immutable, which is why the user-agent branch builds a HashMap
                // instead.
                headers = Collections.emptyMap();
                this.requestSize += 0;
            }
            byte[] body = getBody();
            this.requestSize += (body == null ? 0 : body.length);
            if (mOnRequestListener != null) {
                mOnRequestListener.onStart(requestStartTime, requestSize);
            }
        }
        return headers;
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        // Final and always empty, so form parameters never form the body; subclasses pass any body
        // as bytes through the constructor.
        return Collections.EMPTY_MAP;
    }

    @Override
    public String getBodyContentType() {
        // An empty or null contentType (the field starts as "") defers to Volley's default body
        // content type.
        if (!TextUtils.isEmpty(contentType)) {
            return contentType;
        } else {
            return super.getBodyContentType();
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Returns a zero-length array rather than null when no body was given, so the size
        // counting adds 0.
        return body != null ? body : new byte[0];
    }

    @Override
    public boolean hasHadResponseDelivered() {
        // Sets requestEndTime only if no parse method has stamped it yet; an earlier stamp is
        // kept.
        if (requestEndTime == 0) {
            requestEndTime = System.currentTimeMillis();
        }
        return super.hasHadResponseDelivered();
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        // Overwrites any earlier end time. The response size is header bytes plus body bytes: 9
        // header bytes and a 100-byte body add 109.
        requestEndTime = System.currentTimeMillis();
        responseSize += getMapSizeInByte(response.headers);
        responseSize += (response.data == null ? 0 : response.data.length);
        if (mOnRequestListener != null) {
            mOnRequestListener.onEnd(response.statusCode, requestEndTime, responseSize);
        }
        // Classification happens after onEnd, so listeners get timing and sizes even if the
        // subclass's parsing then fails.
        ResponseContentType contentType = getContentType(response);
        return parserNetworkResponseContent(response, contentType);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (mOnRequestListener != null && volleyError != null) {
            requestEndTime = System.currentTimeMillis();
            NetworkResponse networkResponse = volleyError.networkResponse;
            int statusCode = networkResponse == null ? 0 : networkResponse.statusCode;
            byte[] data = networkResponse == null ? null : networkResponse.data;
            // Unlike the success path, this assigns rather than adds, and it counts only the error
            // body, not its headers. With no network response, the status reported is 0.
            responseSize = data != null ? data.length : 0;
            mOnRequestListener.onEnd(statusCode, requestEndTime, responseSize);
        }
        return super.parseNetworkError(volleyError);
    }

    /**
     * Subclasses turn the raw response into a typed Response, using the type chosen by
     * getContentType.
     */
    protected abstract Response<T> parserNetworkResponseContent(NetworkResponse response, ResponseContentType contentType);

    @Override
    protected void deliverResponse(T response) {
        // Calls the listener given to the constructor without a null check, so that listener has
        // to be non-null.
        listener.onResponse(response);
    }

    enum ResponseContentType {
        JSON,
        MSGPACK
    }
}
