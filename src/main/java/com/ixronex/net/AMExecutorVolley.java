/*
 * Adapts AMRequest and AMCallback to Volley. The enqueue methods serialize the request body, build
 * a Volley request for the wanted response type, and route success to callback.onResponse and
 * errors through handleError. They then set a retry policy from the shared timeout and add the
 * request to the queue from VolleyNetwork. One lazily created instance holds the application
 * context, timeout and user agent that later requests use. Requests enqueued with resend set are
 * also kept in an id-keyed list, so resendRequest can add the same Volley request again until
 * finishRequest drops it. performSyncRequest builds the same way but blocks on a RequestFuture.
 */
package com.ixronex.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AMExecutorVolley implements AMExecutor {
    private static final String TAG = "AMExecutorVolley";
    /**
     * Ordered so that each name's index equals Volley's Request.Method constant (GET 0 through
     * PATCH 7), which getMethod relies on.
     */
    private static final String[] METHODS = { "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH" };
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AMExecutorVolley sExecutor = null;
    /**
     * Set once by the constructor and used by every enqueue path to reach VolleyNetwork.
     */
    private static Context sContext = null;

    private final LinkedList<RequestWrapper> requestQueue = new LinkedList<>();

    private final AtomicInteger requestIdGenerator = new AtomicInteger();
    /**
     * Retry-policy timeout in milliseconds; 0 means configRetryPolicy falls back to 15000 ms.
     */
    private int timeout = 0;
    /**
     * Applied to GsonRequest, ByteRequest and StrRequest; stays null unless the config or
     * setUserAgent supplies one.
     */
    private String userAgent = null;

    private AMExecutorVolley(Context context, AMExecutorConfig config) {
        if (context == null) {
            throw new RuntimeException("context must NOT be null");
        }
        // The application context is stored because the field is static and outlives any single
        // caller.
        sContext = context.getApplicationContext();

        // An empty user agent in the config is ignored, leaving the field null.
        if (config != null && !TextUtils.isEmpty(config.userAgent)) {
            userAgent = config.userAgent;
        }

        if (config != null) {
            timeout = config.timeout;
        }
    }

    /**
     * Double-checked creation: context and config only take effect on the first call, and later
     * calls return the existing instance with their arguments ignored.
     */
    public static AMExecutorVolley getInstance(Context context, AMExecutorConfig config) {
        if (sExecutor == null) {
            synchronized (AMExecutorCronet.class) {
                if (sExecutor == null) {
                    sExecutor = new AMExecutorVolley(context, config);
                }
            }
        }
        return sExecutor;
    }

    /**
     * Maps a method name case-insensitively to its METHODS index. For example "patch" gives 7,
     * which is Request.Method.PATCH, while null or an unknown name such as "COPY" falls back to
     * GET.
     */
    private static int getMethod(String method) {
        int result = Request.Method.GET;
        int size = METHODS.length;
        for (int i = 0; i < size; i++) {
            if (METHODS[i].equalsIgnoreCase(method)) {
                result = i;
                break;
            }
        }

        return result;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public void setTimeout(int timeout) {
        // Zero or negative values become 0; for example setTimeout(-5) leaves later requests on
        // the 15000 ms default.
        if (timeout > 0) {
            this.timeout = timeout;
        } else {
            this.timeout = 0;
        }
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * 使用Volley执行请求：本类支持Gson自动转换成对象返回给调用者，调用者无需再手动解析响应消息。
     */
    @Override
    public <T> void enqueueTyped(final int requestId, final AMRequest request, final Class<T> clazz, final AMCallback<T> rawCallback, AMRequestListener listener, boolean resend) {
        // The body is serialized into memory up front, and body.contentType() must be non-null
        // whenever a body exists. If writeTo throws, the callback gets onFailure and nothing is
        // queued.
        final String method = request.method();
        final String url = request.urlString();
        final Map<String, String> headers = request.headers();
        final AMRequestBody body = request.body();
        String contentType = null;
        byte[] content = null;
        if (body != null) {
            contentType = body.contentType().toString();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                body.writeTo(baos);
                content = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                if (rawCallback != null) {
                    rawCallback.onFailure(0, e.getMessage());
                }
                return;
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // cancelRequest matches on this tag, so only a request carrying an Integer tag can be
        // cancelled by number.
        final Object tag = request.tag();
        final boolean cache = request.shouldCache();

        final AMCallback<T> callback = rawCallback;
        GsonRequest<T> gr = new GsonRequest<T>(getMethod(method), url, clazz,
                headers, content,
                new Response.Listener<T>() {

                    @Override
                    public void onResponse(T response) {
                        // Both listeners close over callback, so with a null callback the result
                        // is simply dropped.
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, callback);
            }
        });

        gr.setUserAgent(userAgent);
        gr.setContentType(contentType);
        gr.setShouldCache(cache);
        gr.setTag(tag);

        // The timeout is read when the request is built; a later setTimeout does not touch
        // requests already queued.
        configRetryPolicy(gr, contentType);
        gr.setOnRequestListener(listener);

        // The wrapper keeps this exact Volley request so resendRequest can queue it again. A
        // second request with an already registered requestId is not stored, so only the first one
        // for that id is resent.
        if (resend) {
            // add to requestQueue to support resend.
            RequestWrapper wrapper = new RequestWrapper();
            wrapper.volleyRequest = gr;
            wrapper.requestId = requestId;
            addRequestToQueue(wrapper);
        }

        // Registration happens before queueing, so the id is already findable once any response
        // arrives.
        VolleyNetwork.getInstance(sContext).getRequestQueue().add(gr);
    }

    /**
     * Unlike enqueueTyped and enqueueString, this path never attaches the listener argument and
     * never keeps the request for resend.
     */
    @Override
    public void enqueueByte(AMRequest request, final AMCallback<byte[]> rawCallback, AMRequestListener listener) {
        final String method = request.method();
        final String url = request.urlString();
        final Map<String, String> headers = request.headers();
        final AMRequestBody body = request.body();
        String contentType = null;
        byte[] content = null;
        if (body != null) {
            contentType = body.contentType().toString();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                body.writeTo(baos);
                content = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        final Object tag = request.tag();
        final boolean cache = request.shouldCache();

        final AMCallback<byte[]> callback = rawCallback;
        ByteRequest gr = new ByteRequest(getMethod(method), url,
                headers, content,
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, callback);
            }
        });

        gr.setUserAgent(userAgent);
        gr.setContentType(contentType);
        gr.setShouldCache(cache);
        gr.setTag(tag);

        configRetryPolicy(gr, contentType);

        VolleyNetwork.getInstance(sContext).getRequestQueue().add(gr);
    }

    /**
     * Same flow as enqueueTyped, with StrRequest delivering the body as a String; requestId and
     * resend control registration for resendRequest.
     */
    @Override
    public void enqueueString(int requestId, AMRequest request, final AMCallback<String> rawCallback, AMRequestListener listener, boolean resend) {
        final String method = request.method();
        final String url = request.urlString();
        final Map<String, String> headers = request.headers();
        final AMRequestBody body = request.body();
        String contentType = null;
        byte[] content = null;
        if (body != null) {
            contentType = body.contentType().toString();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                body.writeTo(baos);
                content = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                if (rawCallback != null) {
                    rawCallback.onFailure(0, e.getMessage());
                }
                return;
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        final Object tag = request.tag();
        final boolean cache = request.shouldCache();

        final AMCallback<String> callback = rawCallback;
        StrRequest gr = new StrRequest(getMethod(method), url,
                headers, content,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, callback);
            }
        });

        gr.setUserAgent(userAgent);
        gr.setContentType(contentType);
        gr.setShouldCache(cache);
        gr.setTag(tag);

        configRetryPolicy(gr, contentType);
        gr.setOnRequestListener(listener);

        if (resend) {
            // add to requestQueue to support resend.
            RequestWrapper wrapper = new RequestWrapper();
            wrapper.volleyRequest = gr;
            wrapper.requestId = requestId;
            addRequestToQueue(wrapper);
        }

        VolleyNetwork.getInstance(sContext).getRequestQueue().add(gr);
    }

    /**
     * Only the URL, body and tag of the request are used: the method is not read, headers are
     * passed as null, no user agent is set, and caching is always off.
     */
    @Override
    public void enqueueSimplePost(AMRequest request, final AMCallback<JSONObject> rawCallback) {
        final String url = request.urlString();
        final AMRequestBody body = request.body();
        String contentType = null;
        byte[] content = null;
        if (body != null) {
            contentType = body.contentType().toString();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                body.writeTo(baos);
                content = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        final Object tag = request.tag();
        final AMCallback<JSONObject> callback = rawCallback;

        SimplePostRequest gr = new SimplePostRequest(url, null,
                content,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, callback);
            }
        });

        gr.setContentType(contentType);
        gr.setShouldCache(false);
        gr.setTag(tag);

        configRetryPolicy(gr, contentType);

        VolleyNetwork.getInstance(sContext).getRequestQueue().add(gr);
    }

    /**
     * The body is read back as UTF-8 JSON. If it cannot be written or parsed, the callback gets
     * onFailure and nothing is sent. Request headers and user agent are not applied
     * on this path.
     */
    @Override
    public void enqueueJsonRequest(AMRequest request, final AMCallback<JSONObject> rawCallback) {
        final String method = request.method();
        final String url = request.urlString();
        final AMRequestBody body = request.body();
        // A null body leaves jsonRequest null, so JsonObjectRequest is built without a body.
        JSONObject jsonRequest = null;
        if (body != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                body.writeTo(baos);
                byte[] bytes = baos.toByteArray();
                // The bytes must decode to a single JSON object; an empty body therefore fails in
                // the JSONObject constructor and goes to onFailure.
                String json = new String(bytes, Charset.forName("UTF-8"));
                jsonRequest = new JSONObject(json);
            } catch (IOException e) {
                e.printStackTrace();
                if (rawCallback != null) {
                    rawCallback.onFailure(0, e.getMessage());
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                if (rawCallback != null) {
                    rawCallback.onFailure(0, e.getMessage());
                }
                return;
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        final Object tag = request.tag();
        final boolean cache = request.shouldCache();

        final AMCallback<JSONObject> callback = rawCallback;
        JsonObjectRequest gr = new JsonObjectRequest(getMethod(method), url,
                jsonRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, callback);
            }
        });

        gr.setShouldCache(cache);
        gr.setTag(tag);

        configRetryPolicy(gr, "application/json");

        VolleyNetwork.getInstance(sContext).getRequestQueue().add(gr);
    }

    /**
     * Blocks the calling thread for up to timeout_s seconds on a RequestFuture that serves as both
     * success and error listener. Volley errors surface from future.get as ExecutionException, a
     * body write failure is wrapped in one as well, and no answer in time gives TimeoutException.
     * No callback, listener or resend registration is involved.
     */
    @Override
    public <T> T performSyncRequest(AMRequest request, Class<T> clazz, long timeout_s) throws TimeoutException, InterruptedException, ExecutionException {
        final String method = request.method();
        final String url = request.urlString();
        final Map<String, String> headers = request.headers();
        final AMRequestBody body = request.body();
        String contentType = null;
        byte[] content = null;
        if (body != null) {
            contentType = body.contentType().toString();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                body.writeTo(baos);
                content = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                throw new ExecutionException(e);
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        final Object tag = request.tag();
        final boolean cache = request.shouldCache();

        RequestFuture<T> future = RequestFuture.newFuture();
        GsonRequest<T> gr = new GsonRequest<T>(getMethod(method), url, clazz,
                headers, content, future, future);
        gr.setUserAgent(userAgent);
        gr.setContentType(contentType);
        gr.setShouldCache(cache);
        gr.setTag(tag);

        configRetryPolicy(gr, contentType);

        // setRequest links the future to the queued request, so cancelling the future also cancels
        // the Volley request.
        future.setRequest(VolleyNetwork.getInstance(sContext).getRequestQueue().add(gr));
        return future.get(timeout_s, TimeUnit.SECONDS);
    }

    /**
     * Every request gets one retry; the initial timeout is the shared timeout when it is positive,
     * otherwise 15000 ms.
     */
    private void configRetryPolicy(Request gr, String contentType) {
        if (timeout > 0) {
            gr.setRetryPolicy(
                    new DefaultRetryPolicy(
                            timeout,
                            1,
                            1.0F));
        } else {
            // default volley time-out -> 15s
            gr.setRetryPolicy(
                    new DefaultRetryPolicy(
                            15000,
                            1,
                            1.0F));
        }
    }

    /**
     * Turns a VolleyError into onFailure(code, msg). With a network response, the HTTP status and
     * the error message are used. Without one, a VolleyParseError reports code 200 and its
     * getOriginContent text, a TimeoutError reports code 0 and "TimeoutError", and anything else
     * reports code 0 with the error's message, which may be null. The error is logged even when
     * callback is null.
     */
    private <T> void handleError(VolleyError error, AMCallback<T> callback) {
        Log.d(TAG, "VolleyError: ", error); // print real error first.

        if (callback != null) {
            String msg = "Unknown Error";
            int code = 0;

            if (error.networkResponse != null) {
                code = error.networkResponse.statusCode;
                msg = error.getMessage();
            } else {
                if (error instanceof VolleyParseError) { // internal parse error
                    code = 200;
                    VolleyParseError parseError = (VolleyParseError) error;
                    msg = parseError.getOriginContent();
                } else if (error instanceof TimeoutError) { // time-out
                    msg = "TimeoutError";
                } else {
                    msg = error.getMessage();
                }
            }

            callback.onFailure(code, msg);
        }
    }

    @Override
    public int generateRequestId() {
        // Ids start at 1 and rise by one per call across all threads; they key the resend list.
        return requestIdGenerator.incrementAndGet();
    }

    /**
     * Linear search by requestId that takes no lock itself; every caller here holds the
     * requestQueue monitor. Returns null when no entry matches.
     */
    private RequestWrapper getRequestFromQueue(int requestId) {
        RequestWrapper request = null;
        for (RequestWrapper wrapper : requestQueue) {
            if (wrapper != null) {
                if (wrapper.requestId == requestId) {
                    request = wrapper;
                    break;
                }
            }
        }
        return request;
    }

    private void addRequestToQueue(RequestWrapper requestWrapper) {
        synchronized (requestQueue) {
            if (requestWrapper != null) {
                // Duplicate ids are skipped, so the first wrapper registered for an id stays.
                if (getRequestFromQueue(requestWrapper.requestId) == null) {
                    requestQueue.add(requestWrapper);
                }
            }
        }
    }

    /**
     * Removes the wrapper for requestId and clears its references so the request objects can be
     * collected; an unknown id does nothing.
     */
    @Override
    public void finishRequest(int requestId) {
        synchronized (requestQueue) {
            RequestWrapper wrapper = getRequestFromQueue(requestId);
            if (wrapper != null) {
                requestQueue.remove(wrapper);
                wrapper.request = null;
                wrapper.listener = null;

                wrapper.volleyRequest = null;

                wrapper.httpUrlRequest = null;
                wrapper.httpUrlRequestListener = null;
            }
        }

    }

    /**
     * Re-adds the stored Volley request with a 15000 ms timeout and no retries, spends one unit of
     * resendCount per send, and drops the entry once the count reaches 0. Returns false when the
     * id is not registered or its count is used up. Example: the first loop resend sets the count
     * to 10, the tenth send brings it to 0 and finishes the request, and an eleventh call finds
     * nothing and returns false.
     */
    @Override
    public boolean resendRequest(int requestId, boolean isLoopResend) {
        boolean result = true;
        RequestWrapper wrapper;
        synchronized (requestQueue) {
            wrapper = getRequestFromQueue(requestId);
        }

        if (wrapper != null) {
            // Loop mode is entered once per wrapper; later loop calls do not reset the count to
            // 10.
            if (isLoopResend && !wrapper.setLoop) {
                wrapper.setLoop = true;
                wrapper.resendCount = 10;
            }

            if (wrapper.resendCount > 0) {
                wrapper.volleyRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                15000,
                                0,
                                1.0F));
                VolleyNetwork.getInstance(sContext).getRequestQueue().add(
                        wrapper.volleyRequest);
                wrapper.resendCount -= 1;
                if (wrapper.resendCount == 0) {
                    finishRequest(requestId);
                }
            } else {
                finishRequest(requestId);
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * A negative tag returns false without cancelling. Otherwise every queued request whose tag
     * equals the boxed Integer is cancelled, and true is returned even if none matched.
     */
    @Override
    public boolean cancelRequest(final int tag) {
        boolean result = true;
        if (tag < 0) {
            result = false;
        } else {
            final Integer boxedTag = tag;
            RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    return ((Object) boxedTag).equals(request.getTag());
                }
            };
            VolleyNetwork.getInstance(sContext).getRequestQueue().cancelAll(filter);
        }

        return result;
    }
}
