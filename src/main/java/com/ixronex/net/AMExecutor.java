/*
 * Defines what a network stack offers: timeout and User-Agent settings; asynchronous enqueue
 * methods that decode a response to a class, bytes, a String or JSON and report through an
 * AMCallback; a blocking performSyncRequest; and id bookkeeping, where an id from
 * generateRequestId is used to enqueue with resend and later passed to resendRequest or
 * finishRequest.
 */
package com.ixronex.net;

import org.json.JSONObject;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * A network stack that runs {@link AMRequest}s: Volley ({@link AMExecutorVolley}) or Cronet
 * ({@link AMExecutorCronet}).
 */
public interface AMExecutor {
    String getName();

    int getTimeout();

    void setTimeout(int timeout);

    String getUserAgent();

    void setUserAgent(String userAgent);

    <T> void enqueueTyped(int requestId, AMRequest request, Class<T> clazz, AMCallback<T> callback, AMRequestListener listener, boolean resend);

    void enqueueByte(AMRequest request, AMCallback<byte[]> callback, AMRequestListener listener);

    void enqueueString(int requestId, AMRequest request, AMCallback<String> callback, AMRequestListener listener, boolean resend);

    void enqueueSimplePost(AMRequest request, AMCallback<JSONObject> callback);

    void enqueueJsonRequest(AMRequest request, AMCallback<JSONObject> callback);

    <T> T performSyncRequest(AMRequest request, Class<T> clazz, long timeout_s) throws TimeoutException, InterruptedException, ExecutionException;

    int generateRequestId();

    void finishRequest(int requestId);

    boolean resendRequest(int requestId, boolean isLoopResend);

    boolean cancelRequest(int tag);
}
