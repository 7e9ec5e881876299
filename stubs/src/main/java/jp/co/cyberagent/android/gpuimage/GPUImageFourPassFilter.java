// Stand-in for the GPUImage fork's GPUImageFourPassFilter (see GPUImageFilter: nothing is
// rendered): four filters applied in order.
package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

public class GPUImageFourPassFilter extends GPUImageFilterGroup {
    public GPUImageFourPassFilter(GPUImageFilter first, GPUImageFilter second, GPUImageFilter third,
                                  GPUImageFilter fourth) {
        super(Arrays.asList(first, second, third, fourth));
    }

    public GPUImageFilter getThirdPassFilter() {
        return mFilters.get(2);
    }

    public GPUImageFilter getForthPassFilter() {
        return mFilters.get(3);
    }
}
