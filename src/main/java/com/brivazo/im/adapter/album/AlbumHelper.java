/*
 * Keeps one process-wide helper that asks the media store for image paths and album names, newest
 * first, and groups them into ImageBucket lists by album name. The result is cached in the
 * instance and reused until a caller asks for a refresh. Because the method is synchronized,
 * concurrent callers wait for a single scan.
 */
package com.brivazo.im.adapter.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's pictures, by album (newest first), read from the media store.
 */
public class AlbumHelper {
    private static AlbumHelper instance;
    private final Context context;
    private List<ImageBucket> buckets;

    private AlbumHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AlbumHelper getHelper(Context context) {
        if (instance == null) {
            instance = new AlbumHelper(context);
        }
        return instance;
    }

    /** The albums; read again when refresh is true or nothing was read yet. */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (buckets != null && !refresh) {
            return buckets;
        }
        // A LinkedHashMap keeps the albums in the order their first, that is newest, image
        // appears.
        Map<String, ImageBucket> byName = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the map empty, so an empty list is returned and cached.
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                String name = c.getString(1);
                ImageBucket bucket = byName.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<>();
                    byName.put(name, bucket);
                }
                bucket.imageList.add(new ImageItem(path, path));
                // count is set again after each add, so it always equals the size of imageList.
                bucket.count = bucket.imageList.size();
            }
        } catch (RuntimeException e) {
            // A query failure is only logged, and the albums grouped before it are still returned
            // and cached.
            e.printStackTrace();
        }
        buckets = new ArrayList<>(byName.values());
        return buckets;
    }
}
