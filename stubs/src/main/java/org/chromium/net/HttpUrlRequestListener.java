// Stand-in for the old Cronet API's org.chromium.net.HttpUrlRequestListener (no served artifact
// holds this API): the two callbacks com.ixronex.net's listeners implement.
package org.chromium.net;

public interface HttpUrlRequestListener {
    void onResponseStarted(HttpUrlRequest request);

    void onRequestComplete(HttpUrlRequest request);
}
