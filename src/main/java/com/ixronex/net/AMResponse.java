/*
 * Holds the outcome of one HTTP request (status code and text, content type and length, headers, a
 * typed result and any IOException) in package-visible fields that the Cronet listeners fill in
 * step by step before posting it with a callback.
 */
package com.ixronex.net;

import java.io.IOException;
import java.util.Map;

import org.chromium.net.HttpUrlRequest;

final class AMResponse<T> {
    HttpUrlRequest request;
    int code;
    long contentLength;
    String contentType;
    Map<String, String> headers;
    T result;
    String message;
    IOException exception;

    public AMResponse() {
    }

    public AMResponse(HttpUrlRequest request, int code, String message, Map<String, String> headers, T result, IOException exception) {
        this.request = request;
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.result = result;
        this.exception = exception;
    }

    /**
     * A 2xx status alone is not enough: a 200 whose body failed to parse carries an exception and
     * so reports false.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300 && exception == null;
    }

    public String message() {
        return message;
    }

    public String header(String name) {
        return header(name, null);
    }

    /**
     * Looks the name up in the headers map that the listeners assign in onRequestComplete, and
     * falls back to defaultValue when the name is absent.
     */
    public String header(String name, String defaultValue) {
        String result = headers.get(name);
        return result != null ? result : defaultValue;
    }
}
