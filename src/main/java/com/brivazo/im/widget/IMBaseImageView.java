/*
 * Loads a remote image into this view with Picasso, rounding its corners and optionally
 * center-cropping it, but only while the view is attached to a window. setImageUrl stores the URL
 * and loads at once if attached; otherwise onAttachedToWindow replays the stored URL. Because of
 * this, the suffix, corner, placeholder and crop setters take effect on the next load. The two
 * recycle helpers free the bitmap behind the foreground or background drawable.
 */
package com.brivazo.im.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.brivazo.im.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class IMBaseImageView extends ImageView {

    
    /**
     * A setCorner value meaning a radius of 100 instead of a literal radius. Since it equals 1, a
     * radius of exactly 1 cannot be requested.
     */
    public static final int CIRCLE = 1;
    protected String imageUrl = null;
    /**
     * Set and cleared by the attach callbacks; setImageUrl skips the load while it is false.
     */
    protected boolean isAttachedOnWindow = false;
    protected String avatarAppend = null;//自定义的一些处理
    /**
     * Placeholder that Picasso shows until the load finishes.
     */
    protected int defaultImageRes = R.drawable.im_default_user_portrait_corner;
    Transformation transformation;
    /**
     * Corner radius passed to the rounding transformation; the default of 0 gives square corners.
     */
    protected int corner = 0;
    
    private boolean isCenterCrop = false;
    
    public IMBaseImageView(Context context) {
        super(context);
    }

    public IMBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //5.0之后开加了这个才能修改
    @TargetApi(21)
    public IMBaseImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAvatarAppend(String avatarAppend) {
        this.avatarAppend = avatarAppend;
    }
    
    public void setCorner(int corner) {
        this.corner = corner;
    }
    

    public int getDefaultImageRes() {
        return defaultImageRes;
    }

    public void setDefaultImageRes(int defaultImageRes) {
        this.defaultImageRes = defaultImageRes;
    }

    public void setCenterCrop(boolean isCenterCrop) {
        this.isCenterCrop = isCenterCrop;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * A null or empty URL is ignored entirely, so the previously stored URL stays and is reloaded
     * on the next attach. Exceptions and OutOfMemoryError raised while building or starting the
     * request are printed and swallowed.
     */
    public void setImageUrl(final String imageUrl) {
        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                this.imageUrl = imageUrl;
                if (isAttachedOnWindow) {
                    // The contains check keeps the suffix from stacking when onAttachedToWindow
                    // feeds the stored URL back in. For example, "img/p" with "_100x100.jpg"
                    // becomes "img/p_100x100.jpg", and a second call sees the suffix and leaves
                    // the URL unchanged.
                    if (!TextUtils.isEmpty(this.imageUrl) && !TextUtils.isEmpty(avatarAppend)) {
                        if (!this.imageUrl.contains(avatarAppend)) {
                            this.imageUrl += avatarAppend;
                        }
                    }
                    
                    // Both branches pass oval(false), so CIRCLE means a corner radius of 100
                    // rather than a true oval. The transformation is rebuilt on every load.
                    if (corner == CIRCLE) {
                        transformation = new RoundedTransformationBuilder()
                                .cornerRadius(100)
                                .oval(false)
                                .build();
                              
                    } else {
                        transformation = new RoundedTransformationBuilder()
                                .cornerRadius(corner)
                                .oval(false)
                                .build();
                              
                    }
                    // fit() sizes the request to this view's measured bounds. centerCrop is added
                    // only after setCenterCrop(true).
                    if(!isCenterCrop) {
                        Picasso.with(getContext())
                            .load(this.imageUrl)
                            .placeholder(defaultImageRes)
                            .fit()
                            .transform(transformation)
                            .into(this);
                    }else {
                        Picasso.with(getContext())
                        .load(this.imageUrl)
                        .placeholder(defaultImageRes)
                        .fit()
                        .centerCrop()
                        .transform(transformation)
                        .into(this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedOnWindow = true;
        // Replays the stored URL now that loading is allowed; if no URL was stored, the call does
        // nothing.
        setImageUrl(imageUrl);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedOnWindow = false;
    }

    
    /**
     * The drawable must be a BitmapDrawable or null, because the cast otherwise throws
     * ClassCastException. A bitmap that is already recycled is skipped.
     */
    public void recycleImageDrawable() {
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) getDrawable());
        if (bitmapDrawable != null) {
	        Bitmap bitmap = bitmapDrawable.getBitmap();
	        if (bitmap != null && !bitmap.isRecycled()) {
	            bitmap.recycle();
	        }
        }
    }
    
    /**
     * Same as recycleImageDrawable, applied to the background drawable.
     */
    public void recycleImageBackground() {
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) getBackground());
        if (bitmapDrawable != null) {
	        Bitmap bitmap = bitmapDrawable.getBitmap();
	        if (bitmap != null && !bitmap.isRecycled()) {
	            bitmap.recycle();
	        }
        }
    }

}
