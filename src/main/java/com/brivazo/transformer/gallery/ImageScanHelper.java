/*
 * Groups the device's external images into albums keyed by their last two parent folders. It also
 * offers helpers that index a new file with the media scanner and turn an album key into a display
 * name. scan queries MediaStore newest first, filters the rows and fills a map whose keys
 * getAlbumName later shortens to the final folder segment.
 */
package com.brivazo.transformer.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanHelper {
    /**
     * Key for a path that contains no separator; getAlbumName maps it to an empty name.
     */
    public static final String NO_FOLDER = "image_no_folder";

    /**
     * Returns null when the query yields no cursor or no rows; if an exception occurs mid-scan,
     * the map built so far is returned.
     */
    public static Map<String, List<String>> scan(Context context, String mixedFolderPath) {
        Cursor cursor = null;
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.ORIENTATION
                    },
                    null, null,
                    "date_added desc");

            if (null != cursor) {
                if (cursor.getCount() <= 0) {
                    return null;
                }
            } else {
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String wholePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Skips empty paths and anything inside mixedFolderPath, files that no longer
                // exist, and hidden paths that start with a dot or contain a dot-prefixed segment.
                if (!TextUtils.isEmpty(wholePath) && !wholePath.contains(mixedFolderPath)) {
                    File file = new File(wholePath);
                    if (file.exists() && !wholePath.startsWith(".")
                            && !wholePath.contains(File.separator + ".")) {
                        // Decodes only the bounds, without pixels, so images 50 px or smaller on
                        // either side can be skipped cheaply.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(wholePath, options);
                        if (options.outWidth > 50 && options.outHeight > 50) {
                            // For example, /storage/emulated/0/DCIM/Camera/a.jpg splits into seven
                            // parts, the first one empty, giving the key DCIM/Camera; a two-part
                            // path uses just its single parent.
                            String [] paths = wholePath.split(File.separator);
                            String folderName = NO_FOLDER;
                            if (paths.length > 2) {
                                folderName = paths[paths.length - 3] + File.separator + paths[paths.length - 2];
                            } else if (paths.length > 1) {
                                folderName = paths[paths.length - 2];
                            }
                            if (!resultMap.containsKey(folderName)) {
                                resultMap.put(folderName, new ArrayList<String>());
                            }
                            List<String> fileList = resultMap.get(folderName);
                            fileList.add(wholePath);
                        }
                    }
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every exit, including the early null returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultMap;
    }

    public static void makeSystemScan(File newFile, Context context) {
        // Scans only the given file's path, with no MIME type and no completion callback, using
        // the application context rather than the caller's.
        MediaScannerConnection.scanFile(
                context.getApplicationContext(),
                new String[] {newFile.toString()},
                null, null);
    }

    /**
     * Returns the last segment of the key; for example, DCIM/Camera gives Camera. Null, empty and
     * NO_FOLDER keys give an empty string.
     */
    public static String getAlbumName(String albumKey) {
        String result = "";
        if (!TextUtils.isEmpty(albumKey)) {
            if (NO_FOLDER.equals(albumKey)) {
                result = "";
            } else {
                String[] names = albumKey.split(File.separator);
                result = names[names.length-1];
            }
        }
        return result;
    }
}
