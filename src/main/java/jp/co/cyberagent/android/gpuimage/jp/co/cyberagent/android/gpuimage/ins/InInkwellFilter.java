// The app's own filter, on the GPUImage stand-in (see its GPUImageFilter: nothing is rendered,
// images pass through): it keeps the textures and values it is given.
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * The Inkwell look (black and white): the image and one lookup texture.
 */
public class InInkwellFilter extends GPUImageTwoInputFilter {
    protected float mMix = 1f;

    public InInkwellFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /** How much of the look is laid over the image, 0 to 1. */
    public void setMix(float mix) {
        mMix = mix;
    }
}
