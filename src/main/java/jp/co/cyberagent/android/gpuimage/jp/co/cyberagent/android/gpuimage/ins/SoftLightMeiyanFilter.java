/*
 * Smooths skin on the GPU in five chained passes: a horizontal and then a vertical bilateral pass
 * built from OriginMeiYanFilter's shaders, a Gaussian blur, an InMeiFuFilter pass and a screen
 * blend. The bilateral passes get their tap offsets, Gaussian weights and colorLength as uniforms.
 * onInit sends these uniforms, and onOutputSizeChanged rebuilds them once the size is known,
 * picking radius 4 or 6 from the larger dimension. onDraw renders each pass into its own
 * framebuffer and keeps the vertical bilateral output for the pass at index 4. The setters queue
 * their uniform uploads with runOnDraw so they run at the start of the next onDraw.
 */
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFivePassFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

/** 磨皮
 * 两遍高斯模糊
 */
public class SoftLightMeiyanFilter extends GPUImageFivePassFilter {

    private static final int SHARPEN_KERNEL_SIZE = 25;
    /**
     * This is the kernel radius, so radius r gives 2r+1 weights and offsets. It is static, so a
     * resize on one instance changes the array size that later instances' initializers use.
     */
    private static int GAUSS_KERNEL_SIZE = 6;

    private static int PIXEL_RANGE_THRESHOLD = 1000;

    /**
     * Scales the Gaussian spread in initBilKernel; setSmoothSize also passes it to the InMeiFu
     * beta and the blend ratio.
     */
    private float mSmoothSize = 0.8f;
    private float mColorLength = 0.03f;
    private float[] mSharpKernel = new float[SHARPEN_KERNEL_SIZE];
    private float[] mSharpTexOffset = new float[SHARPEN_KERNEL_SIZE ];
    //gauss kernel
    private float[] mGaussWeight = new float [GAUSS_KERNEL_SIZE * 2 + 1];
    private float[] mGaussOffset = new float [GAUSS_KERNEL_SIZE * 2 + 1];

    private InMeiFuFilter mMeiFuFilter = null ;

    private GPUImageScreenBlendFilter mSoftLightBlendFilter = null ;


    public SoftLightMeiyanFilter() {
        super(new GPUImageFilter("precision mediump float; \nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying mediump vec2 textureCoordinate;\n\nvoid main()\n{\n\tgl_Position = position;\n\ttextureCoordinate = inputTextureCoordinate.xy;\n}\n", OriginMeiYanFilter.HorizontalBilFragmentShader),
              new GPUImageFilter("precision mediump float; \nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying mediump vec2 textureCoordinate;\n\nvoid main()\n{\n\tgl_Position = position;\n\ttextureCoordinate = inputTextureCoordinate.xy;\n}\n", OriginMeiYanFilter.VerticalBilFragmentShader),
              new GPUImageGaussianBlurFilter(),
              new InMeiFuFilter(),
                new GPUImageScreenBlendFilter());

        // These casts rely on the constructor's argument order: the fourth filter must be the
        // InMeiFuFilter and the fifth the screen blend, or a ClassCastException is thrown.
        mMeiFuFilter =(InMeiFuFilter) getForthPassFilter();
        mSoftLightBlendFilter = (GPUImageScreenBlendFilter)getFifthPashFilter();

    }

    /**
     * 重写多次绘制,保存双边滤波的结果,在第五次绘制时与上一次的结果进行叠加.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Runs queued runOnDraw tasks, such as the weight rebuild from setSmoothSize, before any
        // pass reads those uniforms.
        runPendingOnDrawTasks();
        // The frame is skipped until the programs and framebuffers exist.
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }
        if (mMergedFilters != null) {
            int size = mMergedFilters.size();
            int previousTexture = textureId;
            int bilResultTextureId = -1;
            for (int i = 0; i < size; i++) {
                GPUImageFilter filter = mMergedFilters.get(i);
                // Every pass but the last renders into its own framebuffer. The last pass draws to
                // framebuffer 0, which the previous iteration rebinds.
                boolean isNotLast = i < size - 1;
                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                    GLES20.glClearColor(0, 0, 0, 0);
                }

                if (i == 0) {
                    // Only the first pass uses the caller's coordinates; later passes read
                    // framebuffer textures through the filter's own full-screen buffers.
                    filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
                } else if (i == size - 1) {
                    // With five merged passes, size % 2 is 1, so the unflipped mGLTextureBuffer is
                    // chosen.
                    filter.onDraw(previousTexture, mGLCubeBuffer, (size % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer);
                } else {
                    // This pass draws the saved bilateral result as its input and gives the
                    // previous pass's output to the blend filter through setTextureId.
                    if ( i == 4) {
                        mSoftLightBlendFilter.setTextureId(previousTexture);
                        filter.onDraw(bilResultTextureId, mGLCubeBuffer, mGLTextureBuffer);

                    }else {
                        filter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureBuffer);
                    }
                }
                // At i == 2, previousTexture still holds pass 1's output, the vertical bilateral
                // result, because the update below runs after this check.
                if ( i == 2){
                    bilResultTextureId = previousTexture;
                }
                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    previousTexture = mFrameBufferTextures[i];
                }
            }
        }
    }
    @Override
    public void onInit() {
        super.onInit();

        initBilColorLength();
        initBilKernel();
        initBilOffset();
    }

    /**
     * Fills the tap offsets in texture units: i / width for the horizontal pass and i / height for
     * the vertical one. With radius 6 and width 720, they run from -6/720 to 6/720 in steps of
     * about 0.00139.
     */
    private void initBilOffset(){
        //gauss offset
        final int radius = (mGaussOffset.length - 1) / 2;
        for (int i = -radius; i <= radius; ++i) {
            mGaussOffset[i + radius] = (float)i / mOutputWidth;

        }
        GPUImageFilter filter = mFilters.get(0);
        int gaussOffsetLoc = GLES20.glGetUniformLocation(filter.getProgram(), "gaussTexOffset");
        filter.setFloatArray(gaussOffsetLoc, mGaussOffset);

        for (int i = -radius; i <= radius; ++i) {
            mGaussOffset[i + radius] = (float)i / mOutputHeight;
        }
        GPUImageFilter filter1 = mFilters.get(1);
        gaussOffsetLoc = GLES20.glGetUniformLocation(filter1.getProgram(), "gaussTexOffset");
        filter1.setFloatArray(gaussOffsetLoc, mGaussOffset);

    }

    /**
     * Computes the weight for tap i as exp(-i² / (2·d²)), where d = smoothSize² · radius². For
     * smoothSize 0.8 and radius 6, d = 23.04 and 2·d² ≈ 1061.7, so the outer weight is
     * exp(-36/1061.7) ≈ 0.967. The weights are not normalized here.
     */
    private void initBilKernel(){
        //gauss weight
        final int radius = (mGaussWeight.length - 1) / 2;
        float stdevDomain = mSmoothSize * mSmoothSize * radius * radius;
        for (int i = -radius; i <= radius; ++i) {
            mGaussWeight[i + radius] = (float) Math.exp(- (i*i) / (2 * stdevDomain * stdevDomain));
        }

        GPUImageFilter filter = mFilters.get(0);
        int gaussWeightLoc = GLES20.glGetUniformLocation(filter.getProgram(), "gaussWeight");
        // The bilateral shaders read 17 weights; those past this kernel are sent as zero.
        filter.setFloatArray(gaussWeightLoc, Arrays.copyOf(mGaussWeight, 17));

        GPUImageFilter filter1 = mFilters.get(1);
        gaussWeightLoc = GLES20.glGetUniformLocation(filter1.getProgram(), "gaussWeight");
        filter1.setFloatArray(gaussWeightLoc, Arrays.copyOf(mGaussWeight, 17));
    }

    private void initBilColorLength(){
        GPUImageFilter filter = mFilters.get(0);
        int colorLength = GLES20.glGetUniformLocation(filter.getProgram(), "colorLength");
        filter.setFloat(colorLength, mColorLength);

        GPUImageFilter filter1 = mFilters.get(1);
        colorLength = GLES20.glGetUniformLocation(filter1.getProgram(), "colorLength");
        filter1.setFloat(colorLength, mColorLength);
    }


    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // The base call sets mOutputWidth and mOutputHeight, which initBilOffset divides by.
        super.onOutputSizeChanged(width, height);

        final int maxLength = Math.max(width, height);
        // For 1280×720 the larger side is 1280, giving radius 6 (13 taps); for 720×480 it is 720,
        // giving radius 4 (9 taps).
        if (maxLength >= PIXEL_RANGE_THRESHOLD) {
            GAUSS_KERNEL_SIZE = 6;
        } else {
            GAUSS_KERNEL_SIZE = 4;
        }
        //gauss kernel
        mGaussWeight = new float [GAUSS_KERNEL_SIZE * 2 + 1];
        mGaussOffset = new float [GAUSS_KERNEL_SIZE * 2 + 1];

        // The arrays are reallocated first because both init methods read the radius from the
        // array length. colorLength does not depend on size, so it is not resent.
        initBilOffset();
        initBilKernel();

    }


    /**
     * Updates the skin and blend passes now, but defers the weight rebuild with runOnDraw, so its
     * glGetUniformLocation calls run at the start of the next onDraw.
     */
    public void setSmoothSize(float smoothSize){
        mSmoothSize = smoothSize;
        mMeiFuFilter.setBeta(smoothSize);
        mSoftLightBlendFilter.setRatio(smoothSize);

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initBilKernel();
            }
        });
    }


    public void setmColorLength(final float colorLength) {
        mColorLength = colorLength;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initBilColorLength();
            }
        });
    }
}
