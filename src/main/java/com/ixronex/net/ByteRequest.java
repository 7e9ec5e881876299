/*
 * A Volley request whose result is the raw response body as bytes, with no JSON or MessagePack
 * decoding.
 */
package com.ixronex.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.Map;

class ByteRequest extends BaseRequest<byte[]> {

    public ByteRequest(int method, String url, Map<String, String> headers, byte[] body,
                       Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, headers, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Replaces the base getHeaders, so a user agent set with setUserAgent is never added here.
        // The caller's headers, or an empty map, are sent as given, while requestSize and onStart
        // work as in the base class.
        Map<String, String> headers = this.headers == null ? Collections.<String, String>emptyMap() : this.headers;
        this.requestSize += getMapSizeInByte(headers);
        byte[] body = getBody();
        this.requestSize += (body == null ? 0 : body.length);
        if (mOnRequestListener != null) {
            mOnRequestListener.onStart(requestStartTime, requestSize);
        }
        return headers;
    }

    @Override
    protected Response<byte[]> parserNetworkResponseContent(
            NetworkResponse response, ResponseContentType contentType) {
        // Ignores the content type chosen by the base class; cache metadata comes from the
        // response headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
