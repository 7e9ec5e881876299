/*
 * Reads image rows from the external MediaStore and sorts them into per-folder PhotoData lists for
 * each size threshold. scanAll fills every collection in a given map during one full pass and
 * returns the highest _ID it saw. scanIncrease later takes that ID and collects only the rows
 * above it, returning the new highest ID. scanLimit filters an existing collection down to photos
 * larger than a width and height. getImageDimension supplies each row's size, either from the
 * cursor or by decoding only the file bounds.
 */
package com.brivazo.remote.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * photo扫描的具体实现
 */
public class ImageScanHelper {
    /**
     * Folder key used when a photo's parent path is empty.
     */
    public static final String NO_FOLDER = "image_no_folder";

    /**
     * A key's collection receives a photo only when both its width and height are strictly greater
     * than the key's; with keys (0,0) and (50,50), a 640x40 image lands only in the (0,0)
     * collection.
     */
    static int scanAll(Context context, HashMap<PhotoServiceRemote.PhotoKey, RemoteCollectionData>
            map) {
        int maxRowID = 0;

        Cursor cursor = null;
        try {
            // Rows come newest first, so each folder list ends up in descending DATE_ADDED order.
            cursor = context.getContentResolver()
                    .query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null,
                            null,
                            null,
                            MediaStore.Images.Media.DATE_ADDED + " desc"
                    );
            if (cursor == null) {
                return maxRowID;
            }
            int count = cursor.getCount();
            if (count <= 0) {
                cursor.close();
                return maxRowID;
            }

            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; this
            // one options object is reused for every row on the older-API path of
            // getImageDimension.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                String realPath = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                );
                int rowID = cursor
                        .getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // The maximum covers every row, including those skipped below, so a later
                // scanIncrease does not read them again.
                if (rowID > maxRowID) {
                    maxRowID = rowID;
                }
                if (TextUtils.isEmpty(realPath)) {
                    continue;
                }
                File file = new File(realPath);
                if (!file.exists()) {
                    continue;
                }

                //有些文件可能被名字是.开头，这类文件不是图片
                if (file.getName().startsWith(".")) {
                    continue;
                }

                // Photos are grouped by the absolute path of their parent directory.
                String folder = file.getParentFile().getAbsolutePath();
                String modify = TextUtils.isEmpty(folder) ? ImageScanHelper.NO_FOLDER :
                        folder;

                int[] dims = getImageDimension(realPath, cursor, options);

                Iterator<HashMap.Entry<PhotoServiceRemote.PhotoKey, RemoteCollectionData>> it = map
                        .entrySet().iterator();
                while (it.hasNext()) {
                    HashMap.Entry<PhotoServiceRemote.PhotoKey, RemoteCollectionData> entry = it.next();
                    PhotoServiceRemote.PhotoKey key = entry.getKey();
                    RemoteCollectionData value = entry.getValue();

                    // The comparison is strict: a photo exactly matching a key's size is left out,
                    // and one reporting 0 width is left out even for a (0,0) key.
                    if (dims[0] > key.width && dims[1] > key.height) {
                        if (!value.containsKey(modify)) {
                            value.put(modify, new ArrayList<PhotoData>());
                        }
                        List<PhotoData> list = value.get(modify);
                        list.add(new PhotoData(realPath, dims[0], dims[1], rowID));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the highest ID reached so far is returned, and the collections keep
            // whatever was added before the failure.
            return maxRowID;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxRowID;
    }

    /**
     * Returns the largest _ID seen, starting from lastMaxRowID; with lastMaxRowID 120 and new rows
     * 121 and 123 it returns 123, and it stays 120 when there is nothing new.
     */
    static int scanIncrease(Context context, int lastMaxRowID, List<PhotoData>
            increaseList) {
        Cursor cursor = null;
        int rowID = lastMaxRowID;
        try {
            // Only rows newer than the last seen ID are read, oldest first.
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Images.Media._ID + " > " + lastMaxRowID,
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " asc"
            );

            if (cursor == null || cursor.getCount() == 0) {
                return rowID;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String realPath = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images
                        .Media._ID));

                if (id > rowID) {
                    rowID = id;
                }
                if (TextUtils.isEmpty(realPath)) {
                    continue;
                }
                //有些文件可能被名字是.开头，这类文件不是图片
                if (new File(realPath).getName().startsWith(".")) {
                    continue;
                }
                int[] dims = getImageDimension(realPath, cursor, options);
                // Unlike scanAll, there is no existence check and no size threshold here; every
                // row with a usable path goes into increaseList.
                increaseList.add(new PhotoData(realPath, dims[0], dims[1], id));
            }
            return rowID;
        } catch (Exception e) {
            e.printStackTrace();
            return rowID;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for null or empty input. Otherwise it returns a new collection holding, per
     * folder, the photos strictly larger than both limits, in their original order, and leaves out
     * folders that end up empty. With limits 50x50, a 51x100 photo is kept and a 50x100 one is
     * dropped.
     */
    static RemoteCollectionData scanLimit(RemoteCollectionData data, int
            widthLimit, int heightLimit) {
        if (data == null || data.size() == 0) {
            return null;
        }

        RemoteCollectionData result = new RemoteCollectionData();
        Iterator<Map.Entry<String, ArrayList<PhotoData>>> it =
                data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<PhotoData>> entry = it.next();
            String folder = entry.getKey();
            ArrayList<PhotoData> list = entry.getValue();
            ArrayList<PhotoData> limitList = new ArrayList<PhotoData>(0);
            for (PhotoData photoData : list) {
                if (photoData.width > widthLimit &&
                        photoData.height > heightLimit) {
                    limitList.add(photoData);
                }
            }
            if (limitList.size() > 0) {
                result.put(folder, limitList);
            }
        }
        return result;
    }

    /**
     * On API 16 and later the size comes from the WIDTH and HEIGHT columns, and path and options
     * go unused. Earlier versions decode only the file bounds, which needs
     * options.inJustDecodeBounds already set by the caller.
     */
    private static int[] getImageDimension(
            String path,
            Cursor cursor,
            BitmapFactory.Options options
    ) {
        int[] result = new int[2];

        if (Build.VERSION.SDK_INT >= 16) {
            result[0] = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
            result[1] = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        } else {
            BitmapFactory.decodeFile(path, options);
            result[0] = options.outWidth;
            result[1] = options.outHeight;
        }

        return result;
    }
}
