package com.ixronex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files: the camera's temporary capture file, scaling and JPEG saving.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    public static String getDefaultCacheFileDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "brivazo/cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Where the camera writes a photo taken through {@link ImageCaptureHelp#toImgFromCamera}.
     */
    public static File getCaptureTempFile() {
        return new File(getDefaultCacheFileDir(), "capture_temp.jpg");
    }

    public static void deleteTempCaptureFile() {
        getCaptureTempFile().delete();
    }

    /**
     * The image file scaled to the given width (kept when narrower), or null if it can't be read.
     */
    public static Bitmap getFixedWidthBitmap(String path, int width) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0) {
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (opts.outWidth / (opts.inSampleSize * 2) >= width) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, height), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Writes the bitmap as JPEG to dir/name and returns the file, or null on failure.
     */
    public static File saveBitmapCompressJPG(Bitmap bitmap, String dir, String name, int quality) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
