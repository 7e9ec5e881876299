package com.bellano.api;

/**
 * Callback for a byte response (dynamic-framework configuration and file downloads).
 */
public interface MGDyCallback extends Callback<byte[]> {
}
