/*
 * Sends a byte body by POST through Volley and turns the reply into a JSONObject, choosing the
 * decoder from the content type that BaseRequest reads off the response. MessagePack replies are
 * unpacked to one value whose text form is parsed as JSON, while JSON replies are decoded with the
 * charset from the headers. Null headers or body are replaced by empty ones, and a parsed object
 * goes to the listener given at construction.
 */
package com.ixronex.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.type.Value;
import org.msgpack.unpacker.MessagePackBufferUnpacker;

class SimplePostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mResponseListener;
    private final byte[] mBody;
    private String contentType = "";
    private final Map<String, String> mHeaders;

    /**
     * One MessagePack instance is built on first use and then shared by every instance of this
     * class for unpacking.
     */
    private static MessagePack messagePack = null;

    protected static MessagePack getMessagePack() {
        if (messagePack == null) {
            messagePack = new MessagePack();
        }
        return messagePack;
    }

    /**
     * Creates a POST request with the given headers and body.
     *
     * @param url           url to post
     * @param headers       request headers
     * @param body          request body
     * @param listener      Response handler.
     * @param errorListener Error notifications.
     */
    public SimplePostRequest(String url,
                             Map<String, String> headers, byte[] body,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mResponseListener = listener;
        mBody = body;
        mHeaders = headers;
    }

    // A non-empty value overrides the default body content type.
    public void setContentType(String type) {
        contentType = type;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        return (mHeaders != null) ? mHeaders : Collections.emptyMap();
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        // The body comes only from getBody below, so no form params are supplied.
        return Collections.emptyMap();
    }

    @Override
    public String getBodyContentType() {
        // A null or empty contentType falls back to the base class default.
        return (!TextUtils.isEmpty(contentType)) ? contentType : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body is sent as zero bytes rather than handed to Volley as null.
        return mBody != null ? mBody : new byte[0];
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        BaseRequest.ResponseContentType contentType = BaseRequest.getContentType(response);

        // Only MSGPACK and JSON are handled; for any other type result stays null and null is
        // returned.
        switch (contentType) {
            case MSGPACK:
                try {
                    MessagePackBufferUnpacker unpacker = new MessagePackBufferUnpacker(
                            getMessagePack());
                    unpacker.wrap(response.data);
                    Value newValue = unpacker.readValue();

                    String value;
                    // An absent value becomes an empty string, which JSONObject then rejects with
                    // a JSONException, so the caller gets a VolleyParseError rather than an empty
                    // object.
                    if (newValue == null) {
                        value = "";
                    } else {
                        value = newValue.toString();
                    }

                    // The unpacked value's text form must itself read as a JSON object, or the
                    // JSONException branch reports a parse error.
                    JSONObject jsonResponse = new JSONObject(value);
                    result = Response.success(
                            jsonResponse,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    result = Response.error(new VolleyParseError(e));
                } catch (JSONException e) {
                    result = Response.error(new VolleyParseError(e));
                }
                break;
            case JSON:
                try {
                    // The charset comes from the Content-Type header, and HttpHeaderParser falls
                    // back to ISO-8859-1 when none is given.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonResponse = new JSONObject(jsonString);
                    result = Response.success(
                            jsonResponse,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new VolleyParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new VolleyParseError(je));
                }
                break;
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Runs after a successful parse and hands the JSONObject straight to the listener from the
        // constructor.
        mResponseListener.onResponse(response);
    }
}
