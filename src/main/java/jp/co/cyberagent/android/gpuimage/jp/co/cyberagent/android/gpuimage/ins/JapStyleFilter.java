// The app's own filter, on the GPUImage stand-in (see its GPUImageFilter: nothing is rendered,
// images pass through): it keeps the textures and values it is given.
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * The Japanese-style look: tone values and a texture laid over the image.
 */
public class JapStyleFilter extends GPUImageTwoInputFilter {
    protected float[] mParams = new float[0];
    protected float mRatio = 1f;

    public JapStyleFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /** The look's tone values (exposure, contrast, saturation, ...), in the order the look reads them. */
    public void setParam(float... params) {
        mParams = params.clone();
    }

    /** How much of the look is laid over the image, 0 to 1. */
    public void setJapRatio(float ratio) {
        mRatio = ratio;
    }
}
