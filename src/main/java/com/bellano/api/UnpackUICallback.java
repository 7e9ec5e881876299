package com.bellano.api;

/**
 * Callback for the "result" part of a good response, as JSON text.
 */
public interface UnpackUICallback extends Callback<String> {
}
