/*
 * Draws an optional cover drawable, read from the view's XML attributes, on top of the loaded
 * image.
 */
package com.ixronex.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bellano.R;

/**
 * A {@link WebImageView} with an optional cover drawable (attribute "cover") drawn over the image.
 */
public class WebImageViewWithCover extends WebImageView {
    private Drawable mCover = null;

    public WebImageViewWithCover(Context context) {
        super(context);
    }

    public WebImageViewWithCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute constructor reads the cover, so a view made in code has none.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebImageViewWithCover);
        mCover = a.getDrawable(R.styleable.WebImageViewWithCover_cover);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCover != null) {
            // Bounds are reset on every draw so the cover stretches to the current view size. This
            // runs after super.onDraw so the cover sits above the image.
            mCover.setBounds(0, 0, getWidth(), getHeight());
            mCover.draw(canvas);
        }
    }
}
