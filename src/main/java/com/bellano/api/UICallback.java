package com.bellano.api;

/**
 * Callback for a parsed response (an MGBaseData subclass whose status code is 1001), called on the
 * main thread.
 */
public interface UICallback<T> extends Callback<T> {
}
