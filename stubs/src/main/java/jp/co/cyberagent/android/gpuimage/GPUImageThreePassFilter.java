// Stand-in for the GPUImage fork's GPUImageThreePassFilter (see GPUImageFilter: nothing is
// rendered): three filters made from three vertex/fragment shader pairs.
package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

public class GPUImageThreePassFilter extends GPUImageFilterGroup {
    public GPUImageThreePassFilter(String firstVertexShader, String firstFragmentShader,
                                   String secondVertexShader, String secondFragmentShader,
                                   String thirdVertexShader, String thirdFragmentShader) {
        super(Arrays.asList(new GPUImageFilter(firstVertexShader, firstFragmentShader),
                new GPUImageFilter(secondVertexShader, secondFragmentShader),
                new GPUImageFilter(thirdVertexShader, thirdFragmentShader)));
    }
}
