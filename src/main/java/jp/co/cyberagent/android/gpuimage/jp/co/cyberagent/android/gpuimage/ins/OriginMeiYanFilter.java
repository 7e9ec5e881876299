/*
 * Smooths skin-toned pixels with an edge-preserving bilateral blur, then shifts contrast,
 * saturation and brightness. The first pass blurs along x and the second along y, each only where
 * the pixel's HSV falls in a skin range; other pixels pass through unchanged. The Java side
 * computes spatial Gaussian weights, texel offsets and a colour range, and uploads them as
 * uniforms to the first two programs. These uploads run in onInit after the parent has built the
 * programs, again whenever the output size changes, and through runOnDraw when a setter changes a
 * parameter.
 */
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageThreePassFilter;

/**
 * 双边美颜滤镜
 */
public class OriginMeiYanFilter extends GPUImageThreePassFilter {
    /**
     * Read when the shader strings below are formatted during class initialisation, so the GLSL
     * array length is fixed at 2 * 8 + 1 = 17. Changing this field later resizes the Java arrays
     * but not the compiled shaders.
     */
    private static int GAUSS_KERNEL_SIZE = 8;

    /**
     * Passes position through and hands the texture coordinate to the blur fragment shaders
     * unchanged.
     */
    public static final String BilVertexShader = "" +
            "precision mediump float; \n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying mediump vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\tgl_Position = position;\n" +
            "\ttextureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";

    /**
     * Horizontal bilateral pass. Each sample's weight is the uploaded spatial weight times
     * exp(-d²/(2·colorLength²)), where d is the RGB distance to the centre pixel. With colorLength
     * 0.03, d = 0.03 gives about 0.61 and d = 0.09 about 0.011, so edges with large colour jumps
     * barely mix. The sum is divided by the total weight; the centre tap always has distance 0 and
     * therefore a nonzero weight. Only pixels with hue in (0, 50/360], saturation in [0.1, 0.63)
     * and value above 0.01 are blurred.
     */
    public static final String HorizontalBilFragmentShader = String.format("precision mediump float; \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float colorLength;\n" +
            "\n" +
            "const int GAUSSIAN_SAMPLES = 2 * %s + 1;\n" +
            "uniform mediump float gaussTexOffset[GAUSSIAN_SAMPLES];\n" +
            "uniform mediump float gaussWeight[GAUSSIAN_SAMPLES];\n" +
            "const mediump float EPSILON = 0.00000001;\n" +
            "const mediump float OneSubEPSILON = 0.9999999;\n" +
            "\n" +
            "varying mediump vec2 textureCoordinate;\n" +
            "\n" +
            "float getGaussWeight(float currentPos, float delta) \n" +
            "{ \n" +
            "return exp(-(currentPos * currentPos) / (2.0 * delta * delta)); \n" +
            "}\n" +
            "mediump vec3 rgb2hsv_noclip(vec3 rgb)\n" +
            " {\n" +
            "     mediump vec3 hsv;\n" +
            "     \n" +
            "     mediump float minChannel;\n" +
            "     mediump float maxChannel;\n" +
            "     \n" +
            "     if (rgb.x > rgb.y)\n" +
            "     {\n" +
            "         maxChannel = rgb.x;\n" +
            "         minChannel = rgb.y;\n" +
            "     }\n" +
            "     else\n" +
            "     {\n" +
            "         maxChannel = rgb.x;\n" +
            "         minChannel = rgb.y;\n" +
            "     }\n" +
            "     \n" +
            "     if(rgb.z > maxChannel) maxChannel = rgb.z;\n" +
            "     if(rgb.z > minChannel) minChannel = rgb.z;\n" +
            "     \n" +
            "     hsv.xyz = vec3(0.0, 0.0, maxChannel);\n" +
            "     \n" +
            "     mediump float delta = maxChannel - minChannel;\n" +
            "     \n" +
            "     if(delta != 0.0)\n" +
            "     {\n" +
            "         hsv.y = delta / hsv.z;\n" +
            "         mediump vec3 delRGB = (hsv.zzz - rgb) / (6.0 * delta) + 0.5;\n" +
            "         \n" +
            "         if(rgb.x == hsv.z) hsv.x = delRGB.z - delRGB.y;\n" +
            "         else if(rgb.y == hsv.z)hsv.x = delRGB.x - delRGB.z + 1.0 / 3.0;\n" +
            "         else if(rgb.z == hsv.z)hsv.x = delRGB.y - delRGB.z + 2.0 / 3.0;\n" +
            "         \n" +
            "     }\n" +
            "     \n" +
            "     return hsv;\n" +
            "     \n" +
            " }" +
            "vec3 rgb2hsv(vec3 c) \n" +
            "{ \n" +
            "vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0); \n" +
            "vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g)); \n" +
            "vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r)); \n" +
            "float d = q.x - min(q.w, q.y); \n" +
            "float e = 0.00000001;\n" +
            "float h = abs(q.z + (q.w - q.y)/(6.0*d + e));\n" +
            "float s = d/(q.x + e);\n" +
            "vec3 result = vec3(h, s, q.x);\n" +
            "return result;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "\tmediump vec3 sum = vec3(0.0);\n" +
            "   mediump vec4 fragColor=texture2D(inputImageTexture,textureCoordinate);\n" +
            "\t\n" +
            "   mediump vec3 hsv = clamp(rgb2hsv(fragColor.rgb), EPSILON, OneSubEPSILON);\n" +
            "   mediump vec4 result = vec4(0.0, 0.0, 0.0, 1.0); \n" +
            "   mediump float weight = 0.0;\n" +
            "   result.rgb = fragColor.rgb; \n" +
            "   if(hsv.r > 0.0 && hsv.r <= 50.0 / 360.0 && hsv.g >= 0.1 && hsv.g < 0.63 && hsv.b > 0.01){ \n" +
            "       result.rgb = vec3(0.0, 0.0, 0.0); \n" +
            "       for(int i = 0; i < GAUSSIAN_SAMPLES; i++) \n" +
            "       {\n" +
            "           mediump vec2 coord = vec2(textureCoordinate.x + gaussTexOffset[i], textureCoordinate.y);\n" +
            "           mediump vec3 sampleColor = texture2D(inputImageTexture, coord).rgb; \n" +
            "           mediump float innerWeight = gaussWeight[i];\n" +
            "           innerWeight *= getGaussWeight(distance(sampleColor, fragColor.rgb), colorLength);\n" +
            "           weight += innerWeight;\n" +
            "           result.rgb += sampleColor * innerWeight;\n" +
            "       }\n" +
            "       result.rgb /= weight;\n" +
            "   }\n" +
            "\n" +
            "\tgl_FragColor = result;\n" +
            "}", GAUSS_KERNEL_SIZE);

    /**
     * Vertical counterpart of the horizontal pass: the same skin test and weighting, with offsets
     * added to y instead of x. It writes alpha 1.
     */
    public static final String VerticalBilFragmentShader = String.format("precision mediump float; \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float colorLength;\n" +
            "\n" +
            "const int GAUSSIAN_SAMPLES = 2 * %s + 1;\n" +
            "uniform mediump float gaussTexOffset[GAUSSIAN_SAMPLES];\n" +
            "uniform mediump float gaussWeight[GAUSSIAN_SAMPLES];\n" +
            "\n" +
            "varying mediump vec2 textureCoordinate;\n" +
            "varying mediump vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n" +
            "const mediump float EPSILON = 0.00000001;\n" +
            "const mediump float OneSubEPSILON = 0.9999999;\n" +
            "\n" +
            "float getGaussWeight(float currentPos, float delta) \n" +
            "{ \n" +
            "return exp(-(currentPos * currentPos) / (2.0 * delta * delta)); \n" +
            "}\n" +
            "vec3 rgb2hsv(vec3 c) \n" +
            "{ \n" +
            "vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0); \n" +
            "vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g)); \n" +
            "vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r)); \n" +
            "float d = q.x - min(q.w, q.y); \n" +
            "float e = 0.00000001;\n" +
            "float h = abs(q.z + (q.w - q.y)/(6.0*d + e));\n" +
            "float s = d/(q.x + e);\n" +
            "vec3 result = vec3(h, s, q.x);\n" +
            "return result;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "\tmediump vec3 sum = vec3(0.0);\n" +
            "   mediump vec4 fragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "\t\n" +
            "   mediump vec3 hsv = clamp(rgb2hsv(fragColor.rgb), EPSILON, OneSubEPSILON);\n" +
            "   mediump vec4 result = vec4(0.0, 0.0, 0.0, 0.0); \n" +
            "   mediump float weight = 0.0;\n" +
            "   result.rgb = fragColor.rgb; \n" +
            "   if(hsv.r > 0.0 && hsv.r <= 50.0 / 360.0 && hsv.g >= 0.1 && hsv.g < 0.63 && hsv.b > 0.01){ \n" +
            "       result.rgb = vec3(0.0, 0.0, 0.0); \n" +
            "       for(int i = 0; i < GAUSSIAN_SAMPLES; i++) \n" +
            "       {\n" +
            "           mediump vec2 coord = vec2(textureCoordinate.x, textureCoordinate.y + gaussTexOffset[i]);\n" +
            "           mediump vec3 sampleColor = texture2D(inputImageTexture, coord).rgb; \n" +
            "           mediump float innerWeight = gaussWeight[i];\n" +
            "           innerWeight *= getGaussWeight(distance(sampleColor, fragColor.rgb), colorLength);\n" +
            "           weight += innerWeight;\n" +
            "           result.rgb += sampleColor * innerWeight;\n" +
            "       }\n" +
            "       result.rgb /= weight;\n" +
            "   }\n" +
            "\n" +
            "\tgl_FragColor = vec4(result.rgb, 1.0);\n" +
            "}", GAUSS_KERNEL_SIZE);

    /**
     * Sums nine neighbours, each weighted by sharpenKernel, at offset pairs read two floats per
     * sample from sharpenTexOffset, and keeps the centre pixel's alpha.
     */
    public static final String SharpFragmentShader = "" +
            "const lowp int SHARPEN_SAMPLES = 9;\n" +
            "varying mediump vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float sharpenKernel[SHARPEN_SAMPLES];\n" +
            "uniform mediump float sharpenTexOffset[SHARPEN_SAMPLES * 2]; \n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "   lowp vec4 fragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   lowp vec4 sum = vec4(0.0); \n" +
            "   lowp vec4 result = vec4(0.0);\n" +
            "   for(int i = 0; i < SHARPEN_SAMPLES; i++){ \n" +
            "       mediump vec4 sampleColor = texture2D(inputImageTexture, textureCoordinate + vec2(sharpenTexOffset[2 * i], sharpenTexOffset[2 * i + 1]));\n" +
            "       sum += sampleColor * sharpenKernel[i];\n" +
            "   }\n" +
            "   result = sum;\n" +
            "\tgl_FragColor = vec4(result.rgb, fragColor.a);\n" +
            "}";

    public static final String SharpVertexShader = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Used in the third pass. It applies contrast, then saturation, then brightness, each with a
     * fixed ratio of 0.06 and clamped to the open unit interval. For example, for a channel value
     * of 0.8, contrast gives 0.5 + 0.3·1.06 = 0.818. Saturation then pulls each channel 6% toward
     * the lightness (max+min)/2, and brightness scales by 1/0.94 ≈ 1.064.
     */
    private static final String AdjustColorFragmentShader = "precision mediump float; \n" +
            "varying mediump vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const mediump float EPSILON = 0.000001;\n" +
            "const mediump float oneSubEpsilon = 1.0 - EPSILON;\n" +
            "mediump vec3 adjustSaturation(vec3 originalColor, float r)\n" +
            "{\n" +
            "    mediump float max = max(max(originalColor.r, originalColor.g), originalColor.b);\n" +
            "    mediump float min = min(min(originalColor.r, originalColor.g), originalColor.b);\n" +
            "    mediump float delta = (max - min);\n" +
            "    \n" +
            "    mediump float addSum = (max + min);\n" +
            "    mediump float l = addSum / 2.0;\n" +
            "    mediump vec3 result;\n" +
            "    \n" +
            "    mediump float ratio = 1.0 - r;\n" +
            "    \n" +
            "    result = vec3(l, l, l) + (originalColor.rgb - vec3(l, l, l)) * vec3(ratio, ratio, ratio);\n" +
            "    return result;\n" +
            "}" +
            "mediump vec3 adjustBrightness(vec3 originalColor, float ratio){\n" +
            "   return originalColor.rgb  + originalColor.rgb * ((1.0 / (1.0 - ratio)) - 1.0);\n" +
            "}\n" +
            "mediump vec3 adjustContrast(vec3 originalColor, float ratio){\n" +
            "   return vec3(0.5, 0.5, 0.5) + (originalColor.rgb  - vec3(0.5, 0.5, 0.5)) * (1.0 + ratio);" +
            "}\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "   mediump vec4 fragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   mediump vec3 result = vec3(0.0);\n" +
            "   result = clamp(adjustContrast(fragColor.rgb, 0.06), EPSILON, oneSubEpsilon);\n" +
            "   result = clamp(adjustSaturation(result, 0.06), EPSILON, oneSubEpsilon);\n" +
            "   result = clamp(adjustBrightness(result, 0.06), EPSILON, oneSubEpsilon);\n" +
            "\tgl_FragColor = vec4(result.rgb, 1.0);\n" +
            "}"
            ;

    /**
     * Scales the spatial sigma in initBilKernel. A larger value gives a flatter spatial kernel and
     * stronger smoothing. The constructors overwrite this default.
     */
    private float mSmoothSize = 0.8f;
    /**
     * Colour-range sigma uploaded as colorLength. A larger value lets more differently coloured
     * neighbours blend in.
     */
    private float mColorLength = 0.03f;

    /**
     * Length of a 5x5 sharpen kernel.
     */
    private static final int SHARPEN_KERNEL_SIZE = 25;
    private float[] mSharpKernel = new float[SHARPEN_KERNEL_SIZE];
    private float[] mSharpTexOffset = new float[SHARPEN_KERNEL_SIZE];
    /**
     * Output sizes whose longer side reaches this value use radius 8; smaller outputs use radius
     * 4.
     */
    private static int PIXEL_RANGE_THRESHOLD = 1000;

    /**
     * Spatial weights indexed by tap + GAUSS_KERNEL_SIZE, so index 8 is the centre. The same array
     * serves both blur passes.
     */
    private float[] mGaussWeight = new float[GAUSS_KERNEL_SIZE * 2 + 1];
    /**
     * Texture-coordinate offsets, rewritten with width-based values for the horizontal pass and
     * then height-based values for the vertical pass.
     */
    private float[] mGaussOffset = new float[GAUSS_KERNEL_SIZE * 2 + 1];
    /**
     * Kernel radius in use; taps farther than this from the centre get zero weight.
     */
    private int mKernelRadius = GAUSS_KERNEL_SIZE;

    /**
     * The size argument sets mSmoothSize and is only used when initBilKernel computes weights.
     */
    public OriginMeiYanFilter(float size){
        // The first two shader pairs become the horizontal and vertical bilateral passes (indices
        // 0 and 1 of mFilters), and the third pair becomes the colour-adjust pass.
        super(BilVertexShader, HorizontalBilFragmentShader, BilVertexShader, VerticalBilFragmentShader,
                SharpVertexShader, AdjustColorFragmentShader);
        mSmoothSize = size;
    }

    /**
     * Defaults to a smoothing size of 0.5.
     */
    public OriginMeiYanFilter() {
        this(0.5f);
    }

    @Override
    public void onInit() {
        // Must run first, because the uploads below look up uniform locations in the programs that
        // the parent initialises.
        super.onInit();
        //双边滤波
        initBilColorLength();
        initBilKernel();
        initBilOffset();
    }

    /**
     * Fills and uploads the sharpen kernel and offsets, targeting the program at mFilters index 2.
     */
    private void initSharpParam(){
        initSharpKernel();
        initSharpOffset();
    }


    private void initBilOffset() {
        //水平
        for (int i = -GAUSS_KERNEL_SIZE; i <= GAUSS_KERNEL_SIZE; i++){
            // Converts tap i into texture space by dividing by the output width. For example, at
            // width 720, tap 8 shifts x by 8/720 ≈ 0.0111, which is eight texels.
            mGaussOffset[GAUSS_KERNEL_SIZE + i] = (float)i / (float)mOutputWidth;
        }
        GPUImageFilter horizontalFilter = mFilters.get(0);
        int gaussOffsetLoc = GLES20.glGetUniformLocation(horizontalFilter.getProgram(), "gaussTexOffset");
        horizontalFilter.setFloatArray(gaussOffsetLoc, mGaussOffset);
        //垂直
        for (int i = -GAUSS_KERNEL_SIZE; i <= GAUSS_KERNEL_SIZE; i++){
            // Reuses the same array with height-based offsets. The horizontal values were already
            // uploaded, so overwriting them here does not affect the first pass.
            mGaussOffset[GAUSS_KERNEL_SIZE + i] = (float)i / (float)mOutputHeight;
        }
        GPUImageFilter verticalFilter = mFilters.get(1);
        gaussOffsetLoc = GLES20.glGetUniformLocation(verticalFilter.getProgram(), "gaussTexOffset");
        verticalFilter.setFloatArray(gaussOffsetLoc, mGaussOffset);
    }

    /**
     * Spatial weight is exp(-i²/(2·s²)) with s = mSmoothSize²·radius². For size 0.5 and radius 8,
     * s = 16 and tap 8 gets exp(-64/512) ≈ 0.88. For radius 4, s = 4, so tap 4 gets exp(-16/32) ≈
     * 0.61 and taps 5 to 8 get 0. The shader always samples all 17 taps, so zero weights are how a
     * smaller radius takes effect.
     */
    private void initBilKernel() {
        //水平
        float domainSigma = mSmoothSize * mSmoothSize * mKernelRadius * mKernelRadius;
        for (int i = -GAUSS_KERNEL_SIZE; i <= GAUSS_KERNEL_SIZE; i++){
            // Math.abs(i) is compared with mKernelRadius, while the loop always spans the full
            // ±GAUSS_KERNEL_SIZE that the array and shader expect.
            mGaussWeight[GAUSS_KERNEL_SIZE + i] = Math.abs(i) > mKernelRadius ? 0f : (float) Math.exp(-(i * i) / (2.0f * domainSigma * domainSigma));
        }
        GPUImageFilter horizontalFilter = mFilters.get(0);
        int gaussWeightLoc = GLES20.glGetUniformLocation(horizontalFilter.getProgram(), "gaussWeight");
        // Both passes receive the identical weight array, because the kernel is symmetric and
        // direction-independent.
        horizontalFilter.setFloatArray(gaussWeightLoc, mGaussWeight);
        //垂直
        GPUImageFilter verticalFilter = mFilters.get(1);
        gaussWeightLoc = GLES20.glGetUniformLocation(verticalFilter.getProgram(), "gaussWeight");
        verticalFilter.setFloatArray(gaussWeightLoc, mGaussWeight);
    }

    private void initSharpKernel() {
        // The entries sum to 273 (rows -17, -66, 439, -66, -17). Dividing by 273 below makes the
        // weights total 1, so flat regions keep their colour while the large positive centre
        // amplifies local differences.
        mSharpKernel = new float[]{
                -1,  -4,  -7,  -4,  -1,
                -4, -16, -26, -16,  -4,
                -7, -26, 505, -26,  -7,
                -4, -16, -26, -16,  -4,
                -1,  -4,  -7,  -4,  -1};

        for (int i = 0; i < mSharpKernel.length; i++){
            mSharpKernel[i] = mSharpKernel[i] / 273.0f;
        }
        GPUImageFilter filter = mFilters.get(2);
        int sharpKernelLoc = GLES20.glGetUniformLocation(filter.getProgram(), "sharpenKernel");
        filter.setFloatArray(sharpKernelLoc, mSharpKernel);
    }
//5x5
    private void initSharpOffset() {
        // The offset grid multiplies these values directly, with no division. Each pair in the
        // table is an (x, y) offset for one cell of a 5x5 grid, listed row by row.
        float rw = mOutputWidth;
        float rh = mOutputHeight;
        mSharpTexOffset = new float[]{
                -2 * rw, -2 * rh, -rw, -2 * rh, 0, -2 * rh, rw, -2 * rh, 2 * rw, -2 * rh,
                -2 * rw, -rh,     -rw, -rh,     0, -rh,     rw, -rh,     2 * rw, -rh,
                -2 * rw, 0,       rw, 0,        0, 0,       rw, 0,       2 * rw, 0,
                -2 * rw, rh,      -rw, rh,      0, rh,      rw, rh,      2 * rw, rh,
                -2 * rw, 2 * rh,  -rw, 2 * rh,  0, 2 * rh,  rw, 2 * rh,  2 * rw, 2 * rh};
        GPUImageFilter filter = mFilters.get(2);
        int sharpenTexOffsetLoc = GLES20.glGetUniformLocation(filter.getProgram(), "sharpenTexOffset");
        filter.setFloatArray(sharpenTexOffsetLoc, mSharpTexOffset);
    }

    /**
     * Sends mColorLength to the colorLength uniform of both bilateral programs. The Java value
     * itself is only set through the field or setmColorLength.
     */
    private void initBilColorLength() {
        //水平
        GPUImageFilter horizontalFilter = mFilters.get(0);
        int colorLength = GLES20.glGetUniformLocation(horizontalFilter.getProgram(), "colorLength");
        horizontalFilter.setFloat(colorLength, mColorLength);
        //垂直
        GPUImageFilter verticalFilter = mFilters.get(1);
        colorLength = GLES20.glGetUniformLocation(verticalFilter.getProgram(), "colorLength");
        verticalFilter.setFloat(colorLength, mColorLength);
    }

    /**
     * Runs on resize. It picks a kernel radius from the longer side and re-uploads offsets and
     * weights, because both depend on the size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // For example, 1920x1080 gives 1920, which is at least 1000, so the radius is 8; 720x640
        // gives 720, so the radius is 4.
        int maxLength = Math.max(width, height);
        if (maxLength >= PIXEL_RANGE_THRESHOLD){
            mKernelRadius = 8;
        }else {
            mKernelRadius = 4;
        }
        // The arrays are rebuilt at the shader's sample count before offsets and weights are refilled.
        // Offsets depend on the new width and height, so they must be recomputed here as well.
        mGaussWeight = new float[GAUSS_KERNEL_SIZE * 2 + 1];
        mGaussOffset = new float[GAUSS_KERNEL_SIZE * 2 + 1];
        // Offsets come first but are independent of the weights; both must follow the radius
        // update, because initBilKernel reads mKernelRadius.
        initBilOffset();
        initBilKernel();
    }

    /**
     * Stores the value at once but defers the kernel recomputation and upload to the draw queue,
     * where the GL context needed by glGetUniformLocation is current. Until the next draw, the old
     * weights stay in effect.
     */
    public void setSmoothSize(float smoothSize) {
        this.mSmoothSize = smoothSize;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initBilKernel();
            }
        });
    }

    /**
     * Same deferred pattern as setSmoothSize: the new colour sigma reaches both shaders only when
     * the queued runnable executes before a draw.
     */
    public void setmColorLength(float mColorLength) {
        this.mColorLength = mColorLength;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initBilColorLength();
            }
        });
    }
}
