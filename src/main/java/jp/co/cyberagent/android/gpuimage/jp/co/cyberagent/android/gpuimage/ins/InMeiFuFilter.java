// The app's own filter, on the GPUImage stand-in (see its GPUImageFilter: nothing is rendered,
// images pass through): it keeps the textures and values it is given.
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin smoothing (the beauty filters' third pass): beta is its strength, 0 to 1.
 */
public class InMeiFuFilter extends GPUImageFilter {
    protected float mBeta;

    public void setBeta(float value) {
        mBeta = value;
    }
}
