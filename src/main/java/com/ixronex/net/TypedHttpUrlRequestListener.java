/*
 * Does the same work as the string listener for a Chromium HttpUrlRequest, but maps the decoded
 * text onto an instance of clazz with Gson. onResponseStarted fills status, content type and
 * length into one AMResponse, and onRequestComplete adds headers, reports size to the optional
 * request listener, converts the body and posts the response through the delivery. Gson and
 * MessagePack instances are created on first use and shared by every instance of the class.
 */
package com.ixronex.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.net.HttpUrlRequest;
import org.chromium.net.HttpUrlRequestListener;
import org.msgpack.MessagePack;
import org.msgpack.type.Value;
import org.msgpack.unpacker.MessagePackBufferUnpacker;

class TypedHttpUrlRequestListener<T> implements HttpUrlRequestListener {
    private final AMCallback<T> callback;
    private final AMExecutorDelivery delivery;
    private final AMResponse<T> response;
    private final AMRequestListener requestListener;
    private final Class<T> clazz;
    private static final String LOG_TAG = TypedHttpUrlRequestListener.class.getSimpleName();

    private static MessagePack messagePack = null;
    private static Gson gson = null;

    public TypedHttpUrlRequestListener(Class<T> clazz, AMCallback<T> callback,
                                       AMExecutorDelivery delivery, AMRequestListener requestListener) {
        this.clazz = clazz;
        this.callback = callback;
        this.delivery = delivery;
        this.response = new AMResponse<>();
        this.requestListener = requestListener;
    }

    @Override
    public void onResponseStarted(HttpUrlRequest httpUrlRequest) {
        response.request = httpUrlRequest;
        response.code = httpUrlRequest.getHttpStatusCode();
        response.message = httpUrlRequest.getHttpStatusText();
        response.contentType = httpUrlRequest.getContentType();
        response.contentLength = httpUrlRequest.getContentLength();
    }

    @Override
    public void onRequestComplete(HttpUrlRequest httpUrlRequest) {
        Map<String, String> headers = new HashMap<>();
        IOException exception = httpUrlRequest.getException();
        // On a network exception the header map stays empty and the exception goes to handleError
        // below.
        if (exception == null) {
            Map<String, List<String>> originHead = httpUrlRequest.getAllHeaders();
            for (Map.Entry<String, List<String>> entry : originHead.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                List<String> values = entry.getValue();
                // Only the first value of a repeated header survives, so two Set-Cookie lines, for
                // example, leave just the first.
                headers.put(entry.getKey(), values.get(0));
            }
        }
        response.headers = headers;

        byte[] body = httpUrlRequest.getResponseAsBytes();

        // Report the end time and response size (headers plus body).
        if (requestListener != null) {
            long finishTime = System.currentTimeMillis();
            long contentLength = 0l;
            // The size counts the header map's bytes per AMRequest plus the body length, zero when
            // the body is null.
            contentLength += AMRequest.getMapSizeInByte(headers);
            contentLength += body == null ? 0 : body.length;

            requestListener.onEnd(response.code, finishTime, contentLength);
        }

        if (exception != null) {
            handleError(body, exception);
        } else {
            // Handle network result string to object.
            parserNetworkResponseContent(body);
            // Conversion failures are stored in response.exception rather than thrown, and are
            // routed to handleError here.
            if (response.exception != null) {
                handleError(body, response.exception);
            }
        }
        delivery.postResponse(response, callback);
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    private static MessagePack getMessagePack() {
        if (messagePack == null) {
            messagePack = new MessagePack();
        }
        return messagePack;
    }

    private void parserNetworkResponseContent(byte[] data) {
        // Declared outside the try blocks so that a JsonSyntaxException can pass the text that
        // failed to AMParseError.
        String jsonString = null;
        if ("application/x-msgpack".equals(response.contentType)) {
            try {
                MessagePackBufferUnpacker unpacker = new MessagePackBufferUnpacker(getMessagePack());
                unpacker.wrap(data);
                Value newValue = unpacker.readValue();
                if (newValue == null) {
                    // An absent value becomes empty text, for which Gson returns null, so result
                    // is null with no error.
                    jsonString = "";
                } else {
                    jsonString = newValue.toString();
                }
                response.result = getGson().fromJson(jsonString, clazz);
            } catch (IOException e) {
                response.exception = new AMParseError(e);
            } catch (JsonSyntaxException e) {
                // Only syntax errors keep the decoded text; I/O and other failures carry the
                // exception alone.
                response.exception = new AMParseError(e, jsonString);
            } catch (Exception e) {
                response.exception = new AMParseError(e);
            }

        } else {
            try {
                // Bytes other than MessagePack are always read as UTF-8, ignoring any charset in
                // the content type.
                jsonString = new String(data, Charset.forName("UTF-8"));
                response.result = getGson().fromJson(jsonString, clazz);
            } catch (JsonSyntaxException e) {
                response.exception = new AMParseError(e, jsonString);
            } catch (Exception e) {
                // A null body throws before jsonString is set and lands here without content.
                response.exception = new AMParseError(e);
            }
        }
    }

    private void handleError(byte[] networkResponse, Exception exception) {
        Log.d("AMExecutorCronet", "IOException: ", exception);

        // With a body present, the error is only logged, and the status code and message from
        // onResponseStarted stay unchanged.
        if (networkResponse != null) {
            Log.d(LOG_TAG, "Body length = " + networkResponse.length + " IOException " + exception);
        } else if (exception instanceof AMParseError) {
            // A parse error without a body reports code 200, with the original content from
            // AMParseError as message.
            response.code = 200;
            response.message = ((AMParseError) exception).getOriginContent();
        } else if (exception instanceof SocketTimeoutException) {
            // A timeout yields code 0 and message TimeoutError; any other failure uses code 0 and
            // the exception's own message.
            response.code = 0;
            response.message = "TimeoutError";
        } else {
            response.code = 0;
            response.message = exception.getMessage();
        }
    }
}
