// Stand-in for GPUImage's GPUImage (see GPUImageFilter: nothing is rendered). Holds the image, the
// filter and how the image is scaled into its view; GPUImageView shows the image as it is.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private Bitmap mBitmap;
    private GPUImageFilter mFilter = new GPUImageFilter();
    private ScaleType mScaleType = ScaleType.CENTER_INSIDE;
    GPUImageView mView;

    public GPUImage(Context context) {
    }

    void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mView != null) {
            mView.showImage(bitmap);
        }
    }

    Bitmap getImage() {
        return mBitmap;
    }

    void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    ScaleType getScaleType() {
        return mScaleType;
    }

    public boolean canDeleteImage() {
        return mBitmap != null;
    }

    /** Lets go of the image; setImage brings one back. */
    public void deleteImage() {
        setImage(null);
    }
}
