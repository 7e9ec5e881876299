// The app's own filter, on the GPUImage stand-in (see its GPUImageFilter: nothing is rendered,
// images pass through): it keeps the textures and values it is given.
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A look made from the image and two lookup textures.
 */
public class InThreeInputFilter extends GPUImageFilter {
    protected final Bitmap[] mBitmaps = new Bitmap[2];
    protected float mMix = 1f;

    public void setBitmap(Bitmap b0, Bitmap b1) {
        mBitmaps[0] = b0;
        mBitmaps[1] = b1;
    }

    /** How much of the look is laid over the image, 0 to 1. */
    public void setMix(float mix) {
        mMix = mix;
    }
}
