package com.bellano.api;

/**
 * Callback for the whole response text, given only when its status code is 1001.
 */
public interface RawCallback extends Callback<String> {
}
