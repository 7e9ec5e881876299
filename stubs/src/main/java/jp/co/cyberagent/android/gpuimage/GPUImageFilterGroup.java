// Stand-in for GPUImage's GPUImageFilterGroup (see GPUImageFilter: nothing is rendered): filters
// applied one after the other. The fields are protected because the app's multi-pass filters
// (through GPUImageThree/Four/FivePassFilter) read them. No frame buffers are ever made.
package jp.co.cyberagent.android.gpuimage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The group does not override onDraw, so drawing it runs only its own queued runOnDraw tasks.
 * GPUImage's group draws each merged filter in turn, which also runs the tasks queued on those
 * filters.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    protected List<GPUImageFilter> mFilters;
    protected List<GPUImageFilter> mMergedFilters;
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;
    protected final FloatBuffer mGLCubeBuffer;
    protected final FloatBuffer mGLTextureBuffer;
    protected final FloatBuffer mGLTextureFlipBuffer;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters != null ? filters : new ArrayList<GPUImageFilter>();
        mMergedFilters = new ArrayList<GPUImageFilter>();
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                mMergedFilters.addAll(((GPUImageFilterGroup) filter).mMergedFilters);
            } else if (filter != null) {
                mMergedFilters.add(filter);
            }
        }
        mGLCubeBuffer = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        mGLTextureBuffer = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        mGLTextureFlipBuffer = buffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
    }
}
