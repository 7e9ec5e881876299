/*
 * Forwards file-chooser requests, in each of three argument forms, to the
 * CordovaChromeClientInterface installed through the setter; until one is set, every request is
 * dropped and the callback is never invoked.
 */
package org.apache.cordova;

import android.net.Uri;
import android.webkit.ValueCallback;

public class CordovaChromeClient {
    /**
     * Null until setCordovaChromeClientInterface is called; a replacement affects only requests
     * made after it.
     */
    CordovaChromeClientInterface clientInterface = null;
    public CordovaChromeClient() {
    }
    public void setCordovaChromeClientInterface(CordovaChromeClientInterface client) {
        clientInterface = client;
    }
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (clientInterface != null) {
            clientInterface.openFileChooserInternal(uploadMsg);
        }
    }
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (clientInterface != null) {
            clientInterface.openFileChooserInternal(uploadMsg, acceptType);
        }
    }
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (clientInterface != null) {
            clientInterface.openFileChooserInternal(uploadMsg, acceptType, capture);
        }
    }
}
