// Stand-in for Cordova's PluginResult (part of the small replacement of the Cordova 3.x core this
// fork needs). A status and a message kept as JSON text, the form the page's callback receives.
package org.apache.cordova;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    private final Status status;
    private final String message;

    public PluginResult(Status status) {
        this(status, status.name());
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, int i) {
        this.status = status;
        this.message = String.valueOf(i);
    }

    public PluginResult(Status status, boolean b) {
        this.status = status;
        this.message = String.valueOf(b);
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    /** Binary data reaches the page as a base64 string. */
    public PluginResult(Status status, byte[] data) {
        this(status, Base64.encodeToString(data, Base64.NO_WRAP));
    }

    public Status getStatus() {
        return status;
    }

    /** The message as JSON text. */
    public String getMessage() {
        return message;
    }
}
