/*
 * Turns an image message's picture into a bubble bitmap. The logical size is scaled down so the
 * longer side fits 160 dp, raised to at least 80 dp on each side and converted to pixels with the
 * screen density. The picture is then stretched into a rounded rectangle of that size, and one
 * shared instance holds the density.
 */
package com.brivazo.im.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Makes the bubble of an image message: the picture scaled into the bubble size (kept between MIN and MAX)
 * with rounded corners.
 */
public class BubbleImageHelper {
    public static final float MIN_WIDTH = 80;
    public static final float MIN_HEIGHT = 80;
    private static final float MAX_SIDE = 160;

    private static BubbleImageHelper instance;
    private final float density;

    /** Size of an image (from its URL or file) and the picture itself. */
    public static class ImageAttr {
        private float width;
        private float height;
        private Bitmap bitmap;

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private BubbleImageHelper(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Synchronized so concurrent first calls create one instance; the density comes from the first
     * caller's context.
     */
    public static synchronized BubbleImageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BubbleImageHelper(context);
        }
        return instance;
    }

    public Bitmap getBubbleImageBitmap(ImageAttr attr, boolean mine) {
        if (attr == null || attr.getBitmap() == null) {
            return null;
        }
        // Sizes below 1 become 1, so a zero size cannot divide by zero in the next line.
        float w = Math.max(attr.getWidth(), 1);
        float h = Math.max(attr.getHeight(), 1);
        float scale = Math.min(MAX_SIDE / Math.max(w, h), 1f);
        // The minimums apply after scaling, so the aspect may change: 400x200 scales by 0.4 to
        // 160x80; 400x40 gives 160x16, then 160x80; 50x30 is not enlarged and becomes 80x80.
        w = Math.max(w * scale, MIN_WIDTH);
        h = Math.max(h * scale, MIN_HEIGHT);
        int pw = (int) (w * density);
        int ph = (int) (h * density);
        Bitmap out = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = 8 * density;
        canvas.drawRoundRect(new RectF(0, 0, pw, ph), r, r, paint);
        // SRC_IN keeps the picture only where the rounded rectangle was drawn, cutting its corners
        // to an 8 dp radius.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap src = attr.getBitmap();
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, pw, ph), paint);
        return out;
    }
}
