// Stand-in for GPUImage's GPUImageGaussianBlurFilter (see GPUImageFilter: nothing is rendered, so
// this is a pass-through filter).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    public GPUImageGaussianBlurFilter() {
        super();
    }
}
