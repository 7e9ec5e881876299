package com.ixronex.net;

/**
 * Result of one request from an {@link AMExecutor}: the decoded response, or a code and message.
 */
public interface AMCallback<T> {
    void onResponse(T response);

    void onFailure(int code, String msg);
}
