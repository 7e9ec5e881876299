/*
 * Supplies BaseRequest with a parser that returns the response body as a String. MessagePack
 * bodies are unpacked to one value and its text form is taken, while JSON bodies are decoded with
 * the header charset. No JSON parsing is done, so any decoded text succeeds.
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

class StrRequest extends BaseRequest<String> {

    public StrRequest(int method, String url, Map<String, String> headers, byte[] body,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, headers, body, listener, errorListener);
    }

    @Override
    protected Response<String> parserNetworkResponseContent(
            NetworkResponse response, ResponseContentType contentType) {
        Response<String> result = null;

        // Content types other than MSGPACK and JSON leave result null.
        switch (contentType) {
            case MSGPACK:
                try {
                    MessagePackBufferUnpacker unpacker = new MessagePackBufferUnpacker(
                            getMessagePack());
                    unpacker.wrap(response.data);
                    Value newValue = unpacker.readValue();

                    String value;
                    if (newValue == null) {
                        // Unlike the JSONObject request, an absent value here succeeds with an
                        // empty string.
                        value = "";
                    } else {
                        value = newValue.toString();
                    }

                    result = Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    result = Response.error(new VolleyParseError(e));
                } catch (JsonSyntaxException e) {
                    result = Response.error(new VolleyParseError(e));
                } catch (Exception e) {
                    result = Response.error(new VolleyParseError(e));
                }
                break;
            case JSON: {
                String json;
                try {
                    json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name does not fail the request; the bytes are decoded
                    // with the platform default charset instead.
                    json = new String(response.data);
                } catch (Exception e) {
                    result = Response.error(new VolleyParseError(e));
                    // The break skips the success line, so any other decoding failure yields only
                    // the error.
                    break;
                }
                result = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                break;
            }
        }
        return result;
    }
}
