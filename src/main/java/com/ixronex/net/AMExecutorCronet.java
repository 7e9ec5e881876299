/*
 * Runs AMRequests on Cronet through one process-wide instance. Each start wraps the result
 * listener so that a finished request drops out of the running map that cancelRequest reads.
 * Requests enqueued with resend also go into requestQueue, where resendRequest rebuilds and
 * restarts them and finishRequest removes them.
 */
package com.ixronex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.chromium.net.HttpUrlRequest;
import org.chromium.net.HttpUrlRequestFactory;
import org.chromium.net.HttpUrlRequestListener;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on the Cronet HttpUrlRequest API. Results reach the callbacks on the main thread
 * through {@link AMExecutorDelivery}; the resend rules are those of {@link AMExecutorVolley}.
 */
public final class AMExecutorCronet implements AMExecutor {
    private static final String TAG = "AMExecutorCronet";
    private static AMExecutorCronet sExecutor = null;

    private final HttpUrlRequestFactory factory;
    private final AMExecutorDelivery delivery = new AMExecutorDelivery(new Handler(Looper.getMainLooper()));
    private final LinkedList<RequestWrapper> requestQueue = new LinkedList<>();
    /**
     * Maps each request's tag to its live HttpUrlRequest. Every access synchronizes on the map
     * itself, because both callers and completion callbacks change it.
     */
    private final Map<Object, HttpUrlRequest> running = new HashMap<>();
    private final AtomicInteger requestIdGenerator = new AtomicInteger();
    private int timeout = 0;
    private String userAgent = null;

    private AMExecutorCronet(Context context, AMExecutorConfig config) {
        factory = HttpUrlRequestFactory.createFactory(context.getApplicationContext());
        if (config != null) {
            // An empty agent is stored as null so start adds no User-Agent header.
            userAgent = TextUtils.isEmpty(config.userAgent) ? null : config.userAgent;
            timeout = config.timeout;
        }
    }

    /**
     * Only the first call constructs the executor, so its context and config decide the factory,
     * agent and timeout. Later calls return that instance whatever config they pass.
     */
    public static AMExecutorCronet getInstance(Context context, AMExecutorConfig config) {
        synchronized (AMExecutorCronet.class) {
            if (sExecutor == null) {
                sExecutor = new AMExecutorCronet(context, config);
            }
        }
        return sExecutor;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeout(int timeout) {
        // Values of 0 or below become 0, the "use the default" value; for example, -5 gives 0.
        this.timeout = timeout > 0 ? timeout : 0;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    private void start(int requestId, final AMRequest request, final HttpUrlRequestListener listenerToWrap, AMRequestListener listener, boolean resend) {
        // The header goes into the request before create, so the built HttpUrlRequest carries it.
        // Resends reuse the same request object and keep it.
        if (!TextUtils.isEmpty(userAgent)) {
            request.headers().put("User-Agent", userAgent);
        }
        // Forgets the request once it completes, so cancelRequest only sees running ones.
        HttpUrlRequestListener urlListener = new HttpUrlRequestListener() {
            @Override
            public void onResponseStarted(HttpUrlRequest httpUrlRequest) {
                listenerToWrap.onResponseStarted(httpUrlRequest);
            }

            @Override
            public void onRequestComplete(HttpUrlRequest httpUrlRequest) {
                synchronized (running) {
                    running.remove(request.tag());
                }
                listenerToWrap.onRequestComplete(httpUrlRequest);
            }
        };
        HttpUrlRequest httpUrlRequest = request.create(factory, urlListener, listener);
        // Only resendable requests are remembered; the wrapper keeps the request and both
        // listeners so resendRequest can build a fresh HttpUrlRequest.
        if (resend) {
            RequestWrapper wrapper = new RequestWrapper();
            wrapper.request = request;
            wrapper.listener = listener;
            wrapper.httpUrlRequest = httpUrlRequest;
            wrapper.httpUrlRequestListener = urlListener;
            wrapper.requestId = requestId;
            synchronized (requestQueue) {
                // A second start with an id already queued keeps the first wrapper, so one id
                // never has two entries.
                if (getRequestFromQueue(requestId) == null) {
                    requestQueue.add(wrapper);
                }
            }
        }
        // The request is registered before start so the remove in urlListener cannot run first and
        // leave a stale entry.
        synchronized (running) {
            running.put(request.tag(), httpUrlRequest);
        }
        httpUrlRequest.start();
    }

    @Override
    public <T> void enqueueTyped(int requestId, AMRequest request, Class<T> clazz, AMCallback<T> callback, AMRequestListener listener, boolean resend) {
        start(requestId, request, new TypedHttpUrlRequestListener<T>(clazz, callback, delivery, listener), listener, resend);
    }

    @Override
    public void enqueueByte(AMRequest request, AMCallback<byte[]> callback, AMRequestListener listener) {
        // Id 0 with resend false means byte downloads are never queued and cannot be resent.
        start(0, request, new ByteHttpUrlRequestListener(callback, delivery, listener), listener, false);
    }

    @Override
    public void enqueueString(int requestId, AMRequest request, AMCallback<String> callback, AMRequestListener listener, boolean resend) {
        start(requestId, request, new StringHttpUrlRequestListener(callback, delivery, listener), listener, resend);
    }

    @Override
    public void enqueueSimplePost(AMRequest request, AMCallback<JSONObject> callback) {
        // Simple posts, like JSON requests below, run without a request listener and are never
        // resendable.
        start(0, request, new JsonObjectHttpUrlRequestListener(callback, delivery, null), null, false);
    }

    @Override
    public void enqueueJsonRequest(AMRequest request, AMCallback<JSONObject> callback) {
        start(0, request, new JsonObjectHttpUrlRequestListener(callback, delivery, null), null, false);
    }

    /**
     * Blocks the calling thread, which must not be the main thread, for up to timeout_s seconds.
     */
    @Override
    public <T> T performSyncRequest(AMRequest request, Class<T> clazz, long timeout_s) throws TimeoutException, InterruptedException, ExecutionException {
        final CountDownLatch done = new CountDownLatch(1);
        // Slot 0 holds the decoded response; slot 1 holds the ExecutionException built from a
        // failure code and message.
        final Object[] result = new Object[2];
        AMCallback<T> callback = new AMCallback<T>() {
            @Override
            public void onResponse(T response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onFailure(int code, String msg) {
                result[1] = new ExecutionException(new IOException(code + " " + msg));
                done.countDown();
            }
        };
        // A delivery with no handler runs the callback on the thread that finishes the request, so
        // the latch can be released while the caller waits. This request is never put in running,
        // so cancelRequest cannot reach it.
        HttpUrlRequest httpUrlRequest = request.create(factory, new TypedHttpUrlRequestListener<T>(clazz, callback, new AMExecutorDelivery(null), null), null);
        httpUrlRequest.start();
        // On timeout the request is cancelled before TimeoutException is thrown.
        if (!done.await(timeout_s, TimeUnit.SECONDS)) {
            httpUrlRequest.cancel();
            throw new TimeoutException();
        }
        if (result[1] != null) {
            throw (ExecutionException) result[1];
        }
        return clazz.cast(result[0]);
    }

    @Override
    public int generateRequestId() {
        // The counter starts at 0 and is incremented before it is read, so ids run 1, 2, 3 and so
        // on. Id 0 is what the non-resendable enqueue methods pass.
        return requestIdGenerator.incrementAndGet();
    }

    private RequestWrapper getRequestFromQueue(int requestId) {
        for (RequestWrapper wrapper : requestQueue) {
            if (wrapper != null && wrapper.requestId == requestId) {
                return wrapper;
            }
        }
        return null;
    }

    @Override
    public void finishRequest(int requestId) {
        synchronized (requestQueue) {
            RequestWrapper wrapper = getRequestFromQueue(requestId);
            if (wrapper != null) {
                requestQueue.remove(wrapper);
            }
        }
    }

    @Override
    public boolean resendRequest(int requestId, boolean isLoopResend) {
        // Returns false when the id is not queued, either because it was never resendable or
        // because it has already finished.
        RequestWrapper wrapper;
        synchronized (requestQueue) {
            wrapper = getRequestFromQueue(requestId);
        }
        if (wrapper == null) {
            return false;
        }
        // The first loop resend sets the budget to 10, and later loop calls leave it alone.
        // Starting from 10, each call restarts the request and decrements the count; the call that
        // brings it to 0 also removes the wrapper, so an eleventh call returns false.
        if (isLoopResend && !wrapper.setLoop) {
            wrapper.setLoop = true;
            wrapper.resendCount = 10;
        }
        if (wrapper.resendCount <= 0) {
            finishRequest(requestId);
            return false;
        }
        // Reusing the wrapped urlListener means completion still clears running and reaches the
        // original result listener.
        wrapper.httpUrlRequest = wrapper.request.create(factory, wrapper.httpUrlRequestListener, wrapper.listener);
        synchronized (running) {
            running.put(wrapper.request.tag(), wrapper.httpUrlRequest);
        }
        wrapper.httpUrlRequest.start();
        wrapper.resendCount -= 1;
        if (wrapper.resendCount == 0) {
            finishRequest(requestId);
        }
        return true;
    }

    @Override
    public boolean cancelRequest(int tag) {
        // Negative tags are refused; any other tag reports true even when nothing under it was
        // running.
        if (tag < 0) {
            return false;
        }
        HttpUrlRequest request;
        synchronized (running) {
            request = running.remove(tag);
        }
        if (request != null) {
            request.cancel();
        }
        return true;
    }
}
