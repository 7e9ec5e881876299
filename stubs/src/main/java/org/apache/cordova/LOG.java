// Stand-in for Cordova's log helper (part of the small replacement of the Cordova 3.x core this
// fork needs; the served Cordova does not fit it). Writes to android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
