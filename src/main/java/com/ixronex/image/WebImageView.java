/*
 * Every loader ends in into, which sets the default resource as placeholder and error image when
 * one is set and binds the request to this view, so Picasso drops any earlier request for it.
 * Empty input goes to showDefault, which cancels the pending request so a late result can't
 * replace the default. Round and circle images pass through RoundTransformation.
 */
package com.ixronex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * An ImageView that shows a network image (through Picasso), plain, with round corners or as a
 * circle. The default resource shows while loading, on failure and for an empty url.
 */
public class WebImageView extends ImageView {
    /**
     * 0 means no default: nothing is shown while loading and empty input clears the image.
     */
    private int mDefaultResId = 0;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultResId(int resId) {
        mDefaultResId = resId;
    }

    public void setImageUrl(String url) {
        load(url, null);
    }

    public void setRoundCornerImageUrl(String url, int radiusPx) {
        load(url, new RoundTransformation(radiusPx));
    }

    public void setCircleImageUrl(String url) {
        // A negative radius selects the circle branch of RoundTransformation.
        load(url, new RoundTransformation(-1));
    }

    /**
     * A local image file, scaled to cover w x h.
     */
    public void setImagePath(String path, int w, int h) {
        if (TextUtils.isEmpty(path)) {
            showDefault();
            return;
        }
        RequestCreator creator = Picasso.with(getContext()).load(new File(path));
        // Resize and crop only when both sides are positive; otherwise the file loads at full
        // size.
        if (w > 0 && h > 0) {
            creator.resize(w, h).centerCrop();
        }
        into(creator);
    }

    private void load(String url, Transformation transformation) {
        if (TextUtils.isEmpty(url)) {
            showDefault();
            return;
        }
        RequestCreator creator = Picasso.with(getContext()).load(url);
        if (transformation != null) {
            creator.transform(transformation);
        }
        into(creator);
    }

    private void into(RequestCreator creator) {
        if (mDefaultResId != 0) {
            creator.placeholder(mDefaultResId).error(mDefaultResId);
        }
        creator.into(this);
    }

    private void showDefault() {
        Picasso.with(getContext()).cancelRequest(this);
        if (mDefaultResId != 0) {
            setImageResource(mDefaultResId);
        } else {
            setImageDrawable(null);
        }
    }

    /**
     * Clips a bitmap to round corners of the given radius, or to a circle for a negative radius.
     */
    static final class RoundTransformation implements Transformation {
        private final int radius;

        RoundTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int w = source.getWidth();
            int h = source.getHeight();
            if (radius < 0) {
                int size = Math.min(w, h);
                // Crops the centered square of the shorter side: a 200 x 100 bitmap gives 100 x
                // 100 starting at x 50.
                Bitmap square = Bitmap.createBitmap(source, (w - size) / 2, (h - size) / 2, size, size);
                // createBitmap may return source itself when the square is the whole bitmap, so it
                // is recycled only when a new one was made.
                if (square != source) {
                    source.recycle();
                }
                source = square;
                w = h = size;
            }
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Half the side as radius makes drawRoundRect draw a full circle.
            float r = radius < 0 ? w / 2f : radius;
            new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            source.recycle();
            return out;
        }

        @Override
        public String key() {
            // The key differs per radius so Picasso caches each shape apart; the circle is
            // round-1.
            return "round" + radius;
        }
    }
}
