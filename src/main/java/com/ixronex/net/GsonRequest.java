/*
 * A Volley request that decodes the response body into an instance of a given class with Gson. The
 * base class picks JSON or MessagePack from Content-Type. A MessagePack body is first unpacked and
 * rendered as text, which Gson then parses as JSON. Every failure becomes a VolleyParseError
 * response rather than a thrown exception.
 */
package com.ixronex.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.msgpack.type.Value;
import org.msgpack.unpacker.MessagePackBufferUnpacker;

class GsonRequest<T> extends BaseRequest<T> {

    private final Class<T> clazz;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, byte[] body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, headers, body, listener, errorListener);
        this.clazz = clazz;
    }

    @Override
    protected Response<T> parserNetworkResponseContent(NetworkResponse response, ResponseContentType contentType) {
        // Declared outside the try so the JsonSyntaxException handler can attach the decoded text.
        // It is still null if decoding fails before the text exists.
        String originContent = null;
        try {
            String jsonString;
            Response<T> result = null;
            switch (contentType) {
                case JSON:
                    // Decodes the bytes with the charset that Volley's header parser reads from
                    // the response headers.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    originContent = jsonString;
                    result = Response.success(getGson().fromJson(jsonString, clazz), HttpHeaderParser.parseCacheHeaders(response));
                    break;
                case MSGPACK:
                    // A new unpacker per response reads one value from the whole body; a null
                    // value yields "" for Gson.
                    MessagePackBufferUnpacker unpacker = new MessagePackBufferUnpacker(getMessagePack());
                    unpacker.wrap(response.data);
                    Value value = unpacker.readValue();
                    // The unpacked value's string form is what Gson parses, so it must read as
                    // JSON for the target class.
                    jsonString = value == null ? "" : value.toString();
                    originContent = jsonString;
                    result = Response.success(
                            getGson().fromJson(jsonString, clazz),
                            HttpHeaderParser.parseCacheHeaders(response));
                    break;
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyParseError(e));
        } catch (IOException e) {
            return Response.error(new VolleyParseError(e));
        } catch (JsonSyntaxException e) {
            // Only syntax errors carry originContent, so callers can see the raw text that failed;
            // other failures wrap just the exception.
            return Response.error(new VolleyParseError(e, originContent));
        } catch (Exception e) {
            return Response.error(new VolleyParseError(e));
        }
    }

}
