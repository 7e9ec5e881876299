/*
 * Walks the list by recursion: next(index) handles one photo, then calls next(index + 1) itself
 * for a photo it skips or can't open, or from the upload's callback, so a run has at most one
 * upload in flight and both result lists fill in list order. startUpload copies the list, so the
 * caller may change its own list meanwhile; the ImgItem objects are shared, though, and get their
 * url set here.
 */
package com.sysazo.knight.utils.queue;

import android.content.Context;
import android.text.TextUtils;

import com.sysazo.knight.web.UtilApi;
import com.sysazo.knight.web.data.MGImageData;
import com.bellano.api.UICallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a list of photos to the image host one after another, so the results keep the grid's
 * order. A photo that already has a server url, or is shown from an http URL, is not sent again.
 */
public class UploadHelper {
    private static UploadHelper sInstance;

    public static synchronized UploadHelper instance() {
        if (sInstance == null) {
            sInstance = new UploadHelper();
        }
        return sInstance;
    }

    public void startUpload(Context ctx, ArrayList<ImgItem> items, OnUploadCompleteListener listener) {
        next(new ArrayList<ImgItem>(items), 0, new ArrayList<ImgItem>(), new ArrayList<ImgItem>(), listener);
    }

    private void next(final List<ImgItem> items, final int index, final ArrayList<ImgItem> success,
                      final ArrayList<ImgItem> failed, final OnUploadCompleteListener listener) {
        // Fires once per finished photo, the last one included, just before onComplete.
        if (index > 0 && listener != null) {
            listener.onUpdate();
        }
        // An empty list goes straight to onComplete with both lists empty and no onUpdate.
        if (index == items.size()) {
            if (listener != null) {
                listener.onComplete(success, failed);
            }
            return;
        }
        final ImgItem item = items.get(index);
        // A photo with a url, or shown from an http link, counts as uploaded; the link becomes its
        // url.
        if (!TextUtils.isEmpty(item.url) || (item.imgStr != null && item.imgStr.startsWith("http"))) {
            if (TextUtils.isEmpty(item.url)) {
                item.url = item.imgStr;
            }
            success.add(item);
            next(items, index + 1, success, failed, listener);
            return;
        }
        FileInputStream in;
        try {
            in = new FileInputStream(item.imgStr);
        } catch (IOException e) {
            // A local file that can't be opened is recorded as failed and the run goes on.
            failed.add(item);
            next(items, index + 1, success, failed, listener);
            return;
        }
        UtilApi.updateImageUrl(in, new UICallback<MGImageData>() {
            @Override
            public void onSuccess(MGImageData data) {
                String path = data.getResult().getPath();
                // The server's path is preferred over its image field; when both are empty the
                // photo counts as failed.
                item.url = TextUtils.isEmpty(path) ? data.getResult().getImage() : path;
                (TextUtils.isEmpty(item.url) ? failed : success).add(item);
                next(items, index + 1, success, failed, listener);
            }

            @Override
            public void onFailure(int code, String message) {
                failed.add(item);
                next(items, index + 1, success, failed, listener);
            }
        });
    }
}
