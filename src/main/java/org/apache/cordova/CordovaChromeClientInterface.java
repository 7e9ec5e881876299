/*
 * Receives the file-chooser requests that CordovaChromeClient forwards, with one method per
 * overload and the same argument lists.
 */
package org.apache.cordova;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface CordovaChromeClientInterface {
    public void openFileChooserInternal(ValueCallback<Uri> uploadMsg);
    public void openFileChooserInternal(ValueCallback<Uri> uploadMsg, String acceptType);
    public void openFileChooserInternal(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
}
