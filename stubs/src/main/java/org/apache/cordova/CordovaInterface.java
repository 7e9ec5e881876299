// Stand-in for Cordova's CordovaInterface (part of the small replacement of the Cordova 3.x core
// this fork needs): what a plugin may ask of the screen hosting it.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    Activity getActivity();
}
