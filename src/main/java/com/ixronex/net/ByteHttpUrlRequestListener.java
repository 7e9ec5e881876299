/*
 * Collects the result of one Cronet HttpUrlRequest into a byte-array AMResponse and posts it with
 * the callback through AMExecutorDelivery. onResponseStarted copies the status, content type and
 * length. onRequestComplete then adds headers and body, reports size and finish time to the
 * optional AMRequestListener, rewrites code and message for failures, and posts. The response
 * object is filled in place and never reset, so one instance serves one request.
 */
package com.ixronex.net;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.net.HttpUrlRequest;
import org.chromium.net.HttpUrlRequestListener;

/**
 * Implement HttpUrlRequestListener interface and override its methods for listening status of a cronet request,
 * to build an {@link com.ixronex.net.AMResponse}.
 */
class ByteHttpUrlRequestListener implements HttpUrlRequestListener {

    private static final String LOG_TAG = ByteHttpUrlRequestListener.class.getSimpleName();

    private final AMCallback<byte[]> callback;

    private final AMExecutorDelivery delivery;

    private final AMResponse<byte[]> response;

    private final AMRequestListener requestListener;

    public ByteHttpUrlRequestListener(AMCallback<byte[]> callback, AMExecutorDelivery delivery, AMRequestListener listener) {
        this.callback = callback;
        this.delivery = delivery;
        this.response = new AMResponse<>();
        this.requestListener = listener;
    }

    @Override
    public void onResponseStarted(HttpUrlRequest httpUrlRequest) {
        // Code and message set here may later be overwritten by handleError during
        // onRequestComplete.
        response.request = httpUrlRequest;
        response.code = httpUrlRequest.getHttpStatusCode();
        response.message = httpUrlRequest.getHttpStatusText();
        response.contentType = httpUrlRequest.getContentType();
        response.contentLength = httpUrlRequest.getContentLength();
    }

    @Override
    public void onRequestComplete(HttpUrlRequest httpUrlRequest) {
        // Keeps only the first value of each header, so a repeated header such as Set-Cookie keeps
        // just its first line. After a transport exception the map stays empty.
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

        // Read even after an exception, because handleError uses whether a body exists to decide
        // whether to rewrite code and message.
        byte[] body = httpUrlRequest.getResponseAsBytes();
        if (requestListener != null) {
            long finishTime = System.currentTimeMillis();
            long requestResponseSize = 0;
            requestResponseSize += AMRequest.getMapSizeInByte(headers);
            requestResponseSize += (body == null ? 0 : body.length);
            // Reports header bytes plus body bytes, with the status code from onResponseStarted,
            // before handleError may change it.
            requestListener.onEnd(response.code, finishTime, requestResponseSize);
        }

        // On a transport exception, result stays null and response.exception is not set; the
        // failure shows only in the code and message that handleError writes.
        if (exception != null) {
            handleError(body, exception);
        } else {
            response.result = body;
            if (response.exception != null) {
                handleError(body, response.exception);
            }
        }
        // Posts on success and failure alike, leaving the callback to inspect the response.
        delivery.postResponse(response, callback);
    }

    /**
     * When a body arrived, this only logs and keeps the server's code and message. Without a body,
     * a parse error becomes code 200 with the unparsed text as message, a timeout becomes code 0
     * with "TimeoutError", and any other exception becomes code 0 with its message.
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
