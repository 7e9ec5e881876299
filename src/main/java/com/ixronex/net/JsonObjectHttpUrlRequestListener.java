/*
 * Same flow as the byte listener, but the result is an org.json JSONObject. onResponseStarted
 * records status and content type. onRequestComplete gathers headers and body, reports sizes to
 * the optional AMRequestListener, parses the body, rewrites code and message on failure, and posts
 * the response with the callback. The content type saved in onResponseStarted decides whether the
 * body is unpacked as MessagePack or read as UTF-8 JSON. A parse failure is stored as an
 * AMParseError in the response, which makes isSuccessful return false.
 */
package com.ixronex.net;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.net.HttpUrlRequest;
import org.chromium.net.HttpUrlRequestListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.type.Value;
import org.msgpack.unpacker.MessagePackBufferUnpacker;

/**
 * Implement HttpUrlRequestListener interface and override its methods for listening status of a cronet request,
 * to build an {@link com.ixronex.net.AMResponse}.
 */
class JsonObjectHttpUrlRequestListener implements HttpUrlRequestListener {

    private static final String LOG_TAG = JsonObjectHttpUrlRequestListener.class.getSimpleName();

    /**
     * Created on the first MessagePack parse and shared by all instances of this listener.
     */
    private static MessagePack messagePack = null;

    private final AMCallback<JSONObject> callback;

    private final AMExecutorDelivery delivery;

    private final AMResponse<JSONObject> response;

    private final AMRequestListener requestListener;

    public JsonObjectHttpUrlRequestListener(AMCallback<JSONObject> callback, AMExecutorDelivery delivery, AMRequestListener listener) {
        this.callback = callback;
        this.delivery = delivery;
        this.response = new AMResponse<>();
        this.requestListener = listener;
    }

    @Override
    public void onResponseStarted(HttpUrlRequest httpUrlRequest) {
        response.request = httpUrlRequest;
        response.code = httpUrlRequest.getHttpStatusCode();
        response.message = httpUrlRequest.getHttpStatusText();
        // Saved for parserNetworkResponseContent, which compares it with "application/x-msgpack".
        response.contentType = httpUrlRequest.getContentType();
        response.contentLength = httpUrlRequest.getContentLength();
    }

    @Override
    public void onRequestComplete(HttpUrlRequest httpUrlRequest) {
        // Keeps only the first value per header, and stays empty when the request failed.
        Map<String, String> headers = new HashMap<>();
        IOException exception = httpUrlRequest.getException();
        if (exception == null) {
            Map<String, List<String>> lists = httpUrlRequest.getAllHeaders();
            for (Map.Entry<String, List<String>> entry : lists.entrySet()) {
                // entry.getKey() is null for "HTTP/1.1 XXX" header.
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        response.headers = headers;

        byte[] body = httpUrlRequest.getResponseAsBytes();
        if (requestListener != null) {
            long finishTime = System.currentTimeMillis();
            long requestResponseSize = 0;
            requestResponseSize += AMRequest.getMapSizeInByte(headers);
            requestResponseSize += (body == null ? 0 : body.length);
            // Fires before the body is parsed, so the listener sees the HTTP code even when
            // parsing then fails.
            requestListener.onEnd(response.code, finishTime, requestResponseSize);
        }

        if (exception != null) {
            handleError(body, exception);
        } else {
            // Parsing runs only when the transport succeeded, and it may set response.exception,
            // which the next line checks.
            parserNetworkResponseContent(body);
            if (response.exception != null) {
                // A parse failure with a body present only logs and leaves the HTTP code and
                // message as they are; the stored AMParseError still makes isSuccessful false. For
                // example, status 200 with body "oops" gives code 200, a null result and
                // isSuccessful false.
                handleError(body, response.exception);
            }
        }
        delivery.postResponse(response, callback);
    }

    private static MessagePack getMessagePack() {
        if (messagePack == null) {
            messagePack = new MessagePack();
        }
        return messagePack;
    }

    /**
     * Sets response.result on success or response.exception when a caught parse error occurs,
     * never both.
     */
    private void parserNetworkResponseContent(byte[] bytes) {
        String jsonString;

        // An exact match: a content type with parameters, such as "application/x-msgpack;
        // charset=utf-8", is read as UTF-8 JSON instead.
        if ("application/x-msgpack".equals(response.contentType)) {
            try {
                MessagePackBufferUnpacker unpacker = new MessagePackBufferUnpacker(getMessagePack());
                unpacker.wrap(bytes);
                Value value = unpacker.readValue();
                // An absent value gives "", which JSONObject rejects, so it ends as an
                // AMParseError.
                jsonString = value == null ? "" : value.toString();
                response.result = new JSONObject(jsonString);
            } catch (IOException e) {
                response.exception = new AMParseError(e);
            } catch (JSONException e) {
                response.exception = new AMParseError(e);
            }
        } else {
            try {
                // Always decodes as UTF-8, whatever charset the server declared.
                jsonString = new String(bytes, Charset.forName("UTF-8"));
                response.result = new JSONObject(jsonString);
            } catch (JSONException e) {
                response.exception = new AMParseError(e);
            }
        }
    }

    /**
     * Same rules as the byte listener: with a body it only logs. Without one, a parse error
     * becomes code 200 with the original content as message, a timeout becomes code 0 with
     * "TimeoutError", and anything else becomes code 0 with the exception's message.
     */
    private void handleError(byte[] bytes, Exception exception) {
        Log.d("AMExecutorCronet", "IOException: ", exception);
        if (bytes != null) {
            Log.d(LOG_TAG, "Body length = " + bytes.length + " IOException " + exception);
        } else if (exception instanceof AMParseError) {
            response.code = HttpURLConnection.HTTP_OK;
            AMParseError parseError = (AMParseError) exception;
            response.message = parseError.getOriginContent();
        } else if (exception instanceof SocketTimeoutException) {
            //Set 0 as default
            response.code = 0;
            response.message = "TimeoutError";
        } else {
            //Set 0 as default
            response.code = 0;
            response.message = exception.getMessage();
        }
    }
}
