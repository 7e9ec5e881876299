// The app's own filter, on the GPUImage stand-in (see its GPUImageFilter: nothing is rendered,
// images pass through): it keeps the textures and values it is given.
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A blurred background of the original image behind it (round focus area); the white mask shows the area when 1.
 */
public class CircleBackgroundVirtualFilter extends GPUImageFilter {
    protected Bitmap mOriginBitmap;
    protected int mDisplayWhiteMask;

    public void setOriginBitmap(Bitmap bitmap) {
        mOriginBitmap = bitmap;
    }

    public void setDisplayWhiteMask(int display) {
        mDisplayWhiteMask = display;
    }
}
