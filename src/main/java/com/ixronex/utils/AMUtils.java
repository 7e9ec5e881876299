package com.ixronex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * File helpers.
 */
public final class AMUtils {
    private AMUtils() {
    }

    /**
     * Deletes a file or a whole directory tree; true when nothing is left.
     */
    public static boolean deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDir(child);
            }
        }
        return file.delete();
    }

    /**
     * A listing of a directory tree, one "path size" line per file, for error reports.
     */
    public static StringBuilder getDirInfo(File file) {
        StringBuilder sb = new StringBuilder();
        if (file != null) {
            sb.append(file.getPath()).append(' ').append(file.length()).append('\n');
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    sb.append(getDirInfo(child));
                }
            }
        }
        return sb;
    }

    /**
     * The file path behind a content:// media Uri (or a file:// Uri), or null.
     */
    public static String getMediaFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            MGDebug.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
