/*
 * Smooths and sharpens an image on the GPU in four chained passes: a horizontal and a vertical
 * bilateral pass built from OriginMeiYanFilter's shaders, an inline 3×3 sharpening convolution,
 * and an InMeiFuFilter pass. Drawing is left to GPUImageFourPassFilter, and this class only
 * supplies uniforms. onInit sends the bilateral colorLength, weights and offsets and the sharpen
 * kernel and offsets. onOutputSizeChanged rebuilds the size-dependent uniforms, choosing bilateral
 * radius 4 or 6 from the larger output dimension. The setters store their new values and queue the
 * uploads with runOnDraw.
 */
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFourPassFilter;

public class WhiteMeiyanFilter extends GPUImageFourPassFilter {

    /**
     * Must equal SHARPEN_SAMPLES in the sharpen shader.
     */
    private static final int SHARPEN_KERNEL_SIZE = 9;
    /**
     * This is the bilateral radius. It is static, so a resize on any instance changes it for every
     * instance of this class.
     */
    private static int GAUSS_KERNEL_SIZE = 6;

    private static int PIXEL_RANGE_THRESHOLD = 1000;

    private float mSmoothSize = 0.8f;
    private float mColorLength = 0.06f;
    private float[] mSharpKernel = new float[SHARPEN_KERNEL_SIZE];
    /**
     * Holds an (x, y) pair per tap, 18 floats in all.
     */
    private float[] mSharpTexOffset = new float[SHARPEN_KERNEL_SIZE << 1];
    //gauss kernel
    private float[] mGaussWeight = new float [GAUSS_KERNEL_SIZE * 2 + 1];
    private float[] mGaussOffset = new float [GAUSS_KERNEL_SIZE * 2 + 1];

    private InMeiFuFilter mMeiFuFilter = null ;


    public WhiteMeiyanFilter() {
        // The default smoothing is 0.5, which replaces the 0.8 field initializer.
        this(0.5f);
    }

    public WhiteMeiyanFilter(float smooth) {
        super(new GPUImageFilter("precision mediump float; \nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying mediump vec2 textureCoordinate;\n\nvoid main()\n{\n\tgl_Position = position;\n\ttextureCoordinate = inputTextureCoordinate.xy;\n}\n", OriginMeiYanFilter.HorizontalBilFragmentShader),
              new GPUImageFilter("precision mediump float; \nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying mediump vec2 textureCoordinate;\n\nvoid main()\n{\n\tgl_Position = position;\n\ttextureCoordinate = inputTextureCoordinate.xy;\n}\n", OriginMeiYanFilter.VerticalBilFragmentShader),
              new GPUImageFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                      "const lowp int SHARPEN_SAMPLES = 9;\nvarying mediump vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform mediump float sharpenKernel[SHARPEN_SAMPLES];\nuniform mediump float sharpenTexOffset[SHARPEN_SAMPLES * 2]; \n \nvoid main()\n{\n   lowp vec4 fragColor = texture2D(inputImageTexture, textureCoordinate);\n   lowp vec4 sum = vec4(0.0); \n   lowp vec4 result = vec4(0.0);\n   for(int i = 0; i < SHARPEN_SAMPLES; i++){ \n       mediump vec4 sampleColor = texture2D(inputImageTexture, textureCoordinate + vec2(sharpenTexOffset[2 * i], sharpenTexOffset[2 * i + 1]));\n       sum += sampleColor * sharpenKernel[i];\n   }\n   result = sum;\n\tgl_FragColor = vec4(result.rgb, fragColor.a);\n}"),
              new InMeiFuFilter());

        // The cast relies on InMeiFuFilter being the fourth constructor argument.
        mMeiFuFilter =(InMeiFuFilter) getForthPassFilter();
        // Only the bilateral kernel reads this value; the InMeiFu beta changes only through
        // setSmoothSize.
        mSmoothSize = smooth;
    }

    @Override
    public void onInit() {
        // The base class must build the programs before any uniform location is looked up.
        super.onInit();

        initBilColorLength();
        initBilKernel();
        initBilOffset();

        initSharpParam();
    }

    private void initSharpParam() {
        initSharpKernel();
        initSharpOffset();
    }

    /**
     * Uses offsets i / width for the horizontal pass and i / height for the vertical one; with
     * radius 4 and height 480, these span -4/480 to 4/480.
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
     * Computes the weight as exp(-i² / (2·d²)) with d = smoothSize² · radius². With the default
     * 0.5 and radius 4, d = 4, so the outer weight is exp(-16/32) ≈ 0.607.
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

    private void initSharpKernel(){
        // The weights sum to 4·(-25) + 4·(-33) + 505 = 273, so dividing by 273 makes the kernel
        // sum to 1. Flat areas then keep their brightness, while the center weight becomes about
        // 1.85.
        float corner = -25;
        float edge = -33;
        float center = 505;

        // The kernel is in row-major order, matching mSharpTexOffset, because the shader pairs
        // sharpenKernel[i] with offset pair i.
        mSharpKernel = new float[]{
                corner, edge, corner,
                edge, center, edge,
                corner, edge, corner
        };

        for (int i = 0; i < mSharpKernel.length; ++i) {
            //归一化
            mSharpKernel[i] = mSharpKernel[i] / 273;
        }

        GPUImageFilter filter = mFilters.get(2);
        int sharpKernelLoc = GLES20.glGetUniformLocation(filter.getProgram(), "sharpenKernel");
        filter.setFloatArray(sharpKernelLoc, mSharpKernel);

    }

    private void initSharpOffset(){
        // These are one-texel steps: for 720×1280 output, rw ≈ 0.00139 and rh ≈ 0.00078.
        float rw = 1.0f / mOutputWidth;
        float rh = 1.0f / mOutputHeight;

        // The shader reads each tap as sharpenTexOffset[2i], [2i+1], with rows going from y = -rh
        // through 0 to +rh.
        mSharpTexOffset = new float[]{
                -rw, -rh, 0, -rh, rw, -rh,
                -rw, 0,    0,  0, rw, 0,
                -rw, rh, 0, rh, rw, rh
        };
        //9个采样点相对当前纹理坐标的偏移量，第5个点(中心)的偏移量为(0,0)

        GPUImageFilter filter = mFilters.get(2);
        int sharpenTexOffsetLoc = GLES20.glGetUniformLocation(filter.getProgram(), "sharpenTexOffset");
        filter.setFloatArray(sharpenTexOffsetLoc, mSharpTexOffset);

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
        super.onOutputSizeChanged(width, height);

        final int maxLength = Math.max(width, height);
        // If the larger side is at least 1000, the radius is 6 (13 taps); otherwise it is 4 (9
        // taps).
        if (maxLength >= PIXEL_RANGE_THRESHOLD) {
            GAUSS_KERNEL_SIZE = 6;
        } else {
            GAUSS_KERNEL_SIZE = 4;
        }
        //gauss kernel
        mGaussWeight = new float [GAUSS_KERNEL_SIZE * 2 + 1];
        mGaussOffset = new float [GAUSS_KERNEL_SIZE * 2 + 1];

        initBilOffset();
        initBilKernel();

        // The sharpen offsets depend on texel size, so they are resent here, and the kernel is
        // sent with them.
        initSharpParam();
    }


    /**
     * Changes the InMeiFu beta now; the weight rebuild waits for the next draw so its GL calls run
     * there.
     */
    public void setSmoothSize(float smoothSize){
        mSmoothSize = smoothSize;
        mMeiFuFilter.setBeta(smoothSize);

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initBilKernel();
            }
        });
    }


    /**
     * Deferred like setSmoothSize; only colorLength is resent.
     */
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
