// Stand-in for the GPUImage fork's GPUImageFivePassFilter (see GPUImageFilter: nothing is
// rendered): five filters applied in order. getFifthPashFilter keeps the name the app calls.
package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

public class GPUImageFivePassFilter extends GPUImageFilterGroup {
    public GPUImageFivePassFilter(GPUImageFilter first, GPUImageFilter second, GPUImageFilter third,
                                  GPUImageFilter fourth, GPUImageFilter fifth) {
        super(Arrays.asList(first, second, third, fourth, fifth));
    }

    public GPUImageFilter getForthPassFilter() {
        return mFilters.get(3);
    }

    public GPUImageFilter getFifthPashFilter() {
        return mFilters.get(4);
    }
}
