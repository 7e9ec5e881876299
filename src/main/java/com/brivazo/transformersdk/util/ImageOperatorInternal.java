package com.brivazo.transformersdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image files of the stage: their size, their pixels, and saving a picture.
 */
public class ImageOperatorInternal {

    /** Puts the image's width and height into dimen[0] and dimen[1] (0 when it can't be read). */
    public static void getImageDimension(String path, int[] dimen) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        dimen[0] = Math.max(0, options.outWidth);
        dimen[1] = Math.max(0, options.outHeight);
    }

    public static Bitmap getDiskBitmapSync(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The image at exactly width x height, decoded no larger than needed; null when unreadable. */
    public static Bitmap getDiskBitmapSync(String path, int width, int height) {
        int[] dimen = new int[2];
        getImageDimension(path, dimen);
        if (dimen[0] == 0 || dimen[1] == 0 || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (dimen[0] / (options.inSampleSize * 2) >= width && dimen[1] / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null || (decoded.getWidth() == width && decoded.getHeight() == height)) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * Writes the picture to dir/name.jpg (or .png, .webp, as the format says) and returns the path,
     * or null when it can't be written.
     */
    public static String save(String name, Bitmap bitmap, String dir, Bitmap.CompressFormat format) {
        File folder = new File(dir);
        folder.mkdirs();
        String suffix = format == Bitmap.CompressFormat.PNG ? ".png"
                : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File file = new File(folder, name + suffix);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
