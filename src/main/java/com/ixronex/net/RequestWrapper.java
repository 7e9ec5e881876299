/*
 * Bundles a request and its listener with the Volley or Chromium request built for it, its id, a
 * loop flag and a resend count starting at one.
 */
package com.ixronex.net;

import com.android.volley.Request;

import org.chromium.net.HttpUrlRequest;
import org.chromium.net.HttpUrlRequestListener;

class RequestWrapper {

    AMRequest request = null;
    AMRequestListener listener = null;
    Request<?> volleyRequest = null;
    HttpUrlRequest httpUrlRequest = null;
    HttpUrlRequestListener httpUrlRequestListener = null;
    int requestId = 0;
    boolean setLoop = false;
    int resendCount = 1;
}
