// Stand-in for Cordova's CordovaResourceApi (part of the small replacement of the Cordova 3.x core
// this fork needs): opens a page resource for reading, from the app's assets
// (file:///android_asset/...), a file, a content provider or over HTTP(S) with the page's
// User-Agent.
package org.apache.cordova;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CordovaResourceApi {
    private static final String ASSET_PREFIX = "/android_asset/";

    public static final class OpenForReadResult {
        public final Uri uri;
        public final InputStream inputStream;
        public final String mimeType;

        OpenForReadResult(Uri uri, InputStream inputStream, String mimeType) {
            this.uri = uri;
            this.inputStream = inputStream;
            this.mimeType = mimeType;
        }
    }

    private final Context context;

    public CordovaResourceApi(Context context) {
        this.context = context;
    }

    public OpenForReadResult openForRead(Uri uri, boolean skipThreadCheck) throws IOException {
        return openForRead(uri, skipThreadCheck, null);
    }

    /**
     * skipThreadCheck is ignored here. Cordova's version throws IllegalStateException when called
     * on the UI thread without it.
     */
    public OpenForReadResult openForRead(Uri uri, boolean skipThreadCheck, String userAgent) throws IOException {
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if ("file".equals(scheme) && path != null && path.startsWith(ASSET_PREFIX)) {
            return new OpenForReadResult(uri, context.getAssets().open(path.substring(ASSET_PREFIX.length())), mimeType(path));
        }
        if ("file".equals(scheme)) {
            return new OpenForReadResult(uri, new FileInputStream(path), mimeType(path));
        }
        if ("content".equals(scheme)) {
            return new OpenForReadResult(uri, context.getContentResolver().openInputStream(uri),
                    context.getContentResolver().getType(uri));
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
            String type = conn.getContentType();
            if (type != null && type.indexOf(';') > 0) type = type.substring(0, type.indexOf(';')).trim();
            return new OpenForReadResult(uri, conn.getInputStream(), type != null ? type : mimeType(path));
        }
        // Cordova's version also reads data: URIs, while this stub throws for them.
        throw new IOException("cannot read " + uri);
    }

    private static String mimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path == null ? "" : path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null && "js".equals(ext)) type = "application/javascript";
        return type;
    }
}
