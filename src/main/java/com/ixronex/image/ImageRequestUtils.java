/*
 * Both public methods build a Picasso request and hand it to request, which wraps the listener in
 * a Target, keeps that Target in sPending and starts the load; the Target removes itself before
 * calling onSuccess or onFailed. The listener may be null.
 */
package com.ixronex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads a bitmap (network url, file or content Uri) through Picasso and reports it on the main
 * thread.
 */
public final class ImageRequestUtils {
    /**
     * Picasso holds targets weakly; pending ones are kept here until they finish.
     */
    private static final Set<Target> sPending = new HashSet<Target>();

    public interface OnRequestListener {
        void onSuccess(Bitmap bitmap);

        void onFailed();
    }

    private ImageRequestUtils() {
    }

    public static void requestBitmap(Context context, String url, OnRequestListener listener) {
        // A null or empty url fails at once on the caller's thread without reaching Picasso.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        request(Picasso.with(context).load(url), listener);
    }

    public static void requestBitmap(Context context, Uri uri, OnRequestListener listener) {
        request(Picasso.with(context).load(uri), listener);
    }

    private static void request(RequestCreator creator, final OnRequestListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removing it drops the strong reference, letting the finished Target be
                // collected.
                sPending.remove(this);
                if (listener != null) {
                    listener.onSuccess(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                sPending.remove(this);
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before into, so a load served at once from memory still finds the Target here to
        // remove.
        sPending.add(target);
        creator.into(target);
    }
}
