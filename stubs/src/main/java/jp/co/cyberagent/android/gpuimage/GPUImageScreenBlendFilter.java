// Stand-in for the GPUImage fork's GPUImageScreenBlendFilter (see GPUImageFilter: nothing is
// rendered, so this is a pass-through two-input filter). Keeps the blend ratio it is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {
    private float mRatio = 1f;

    public GPUImageScreenBlendFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }
}
