/*
 * Copies image files byte for byte and decodes an image at a power-of-two reduction near the
 * screen size for full-screen display.
 */
package com.brivazo.im.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files: copying, and reading one at screen size.
 */
public class ImageTools {

    public static void copyImage(String src, String dst) {
        // Same paths return at once, because opening the output would otherwise empty the source
        // before it is read.
        if (src == null || dst == null || src.equals(dst)) {
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The image scaled down by powers of two to about the screen's size; null when unreadable. */
    public static Bitmap getBigBitmapForDisplay(String path, Context context) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int sample = 1;
        // Example: 4000x3000 on a 1080x1920 screen gives limits of 2160 and 3840; 4000 exceeds
        // 2160, so sample becomes 2, then 2000x1500 fits and the loop stops.
        while (o.outWidth / sample > dm.widthPixels * 2 || o.outHeight / sample > dm.heightPixels * 2) {
            sample *= 2;
        }
        // Fresh options clear inJustDecodeBounds, so this pass returns pixels.
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
