/*
 * An ImageView that loads bitmaps through ImageRequestUtils from a URL or Uri, or from a local
 * file path either through Picasso or through its own scaling. Loads run asynchronously, and only
 * a non-null result replaces the image; a failed load leaves the current image in place.
 * setImagePath scales a file image so it covers the requested size and keeps the result in a map
 * shared by every instance, which cleanImgCache empties.
 */
package com.sysazo.knight.profile.widget.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixronex.image.ImageRequestUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NotNullWebImageView extends ImageView {

    /**
     * Static, so entries outlive any single view. It is keyed by file Uri alone, so a later call
     * for the same path gets the bitmap scaled for the first call's width and height.
     */
    private static Map<Uri,Bitmap> scaledBitmapCache = new HashMap<Uri,Bitmap>();

    public NotNullWebImageView(Context context) {
        super(context);
    }

    public NotNullWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setImageUrl(String url){
        if(url != null){
            ImageRequestUtils.requestBitmap(getContext(), url, new ImageRequestUtils.OnRequestListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if(bitmap != null){
                        setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        if(uri != null){
            ImageRequestUtils.requestBitmap(getContext(), uri, new ImageRequestUtils.OnRequestListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if(bitmap != null){
                        setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Sets the background, not the image, so a loaded bitmap is drawn over this placeholder.
     */
    public void setDefaultResId(int id){
        this.setBackgroundResource(id);
    }

    /**
     * Picasso decodes, resizes and center-crops the file itself, and nothing is stored in
     * scaledBitmapCache.
     */
    public void setImagePath2(String path, int w, int h) {
        if(path != null){
            RequestCreator requestCreator = Picasso.with(getContext()).load(new File(path));
            requestCreator.resize(w, h).centerCrop();
            requestCreator.into(this, null);
        }
    }

    public void setImagePath(String path, final int w, final int h){
        // Zero or negative sizes skip loading entirely, so the scale factors below are always
        // positive.
        if(path != null && w > 0 && h > 0){
            final Uri uri = Uri.fromFile(new File(path));
            if (scaledBitmapCache.containsKey(uri)){
                Bitmap bitmap = scaledBitmapCache.get(uri);
                setImageBitmap(bitmap);
            }else {
                ImageRequestUtils.requestBitmap(getContext(), uri, new ImageRequestUtils.OnRequestListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if(bitmap != null && !bitmap.isRecycled()){
                            int srcWidth  = bitmap.getWidth();
                            int srcHeight = bitmap.getHeight();

                            if(srcHeight != 0 && srcWidth != 0){

                                float scaleWidth  = w*1.0f/srcWidth;
                                float scaleHeigt = h*1.0f/srcHeight;

                                // 必须保证图片是长和宽都不能小于窗口的宽和高才能实现 centercrop
                                Matrix scaleMatrix  = new Matrix();
                                // Taking the larger ratio makes both sides at least the target
                                // size. Example: a 400x200 source for a 100x100 target gives
                                // ratios of 0.25 and 0.5; using 0.5 yields 200x100, which covers
                                // the target, while 0.25 would leave it at 100x50.
                                if(scaleWidth> scaleHeigt){
                                    scaleMatrix.setScale(scaleWidth,scaleWidth);
                                }else{
                                    scaleMatrix.setScale(scaleHeigt,scaleHeigt);
                                }

                                // The whole source is scaled here, not cropped, so the view's
                                // scale type decides which part is shown.
                                Bitmap bitmap1 = Bitmap.createBitmap(bitmap,0,0,srcWidth,srcHeight,scaleMatrix,true);
                                scaledBitmapCache.put(uri,bitmap1);
                                setImageBitmap(bitmap1);
                            }

                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }

    public static void cleanImgCache(){
        scaledBitmapCache.clear();
    }
}
