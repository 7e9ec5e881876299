/*
 * Four chained GPU passes produce a smoothed, colour-graded image. Passes one and two sample
 * horizontally and then vertically, using shaders from OriginMeiYanFilter fed with Gaussian tap
 * weights, per-pixel texture offsets and a colorLength value computed here. Pass three is an
 * InMeiFuFilter whose beta follows the smoothing strength, and pass four tints the result and
 * blends in a lookup texture built from a caller-supplied bitmap. setPinkBitmap must come before
 * onInit for the lookup to load. onInit and onOutputSizeChanged upload the uniforms, and the
 * setters defer their GL work through runOnDraw.
 */
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFourPassFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Filter order in the superclass is fixed: mFilters indices 0 and 1 are the two sampling passes, 2
 * is the InMeiFuFilter and 3 is the tint pass, and every init method here looks them up by those
 * indices.
 */
public class PinkMeiyanFilter extends GPUImageFourPassFilter {
    /**
     * Passes vertex position and texture coordinate through unchanged, so the sampling passes see
     * the same coordinates as the input quad.
     */
    private static final String BIL_VERTEX_SHADER = "" +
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
     * Colour steps run per pixel in main. First comes a white-balance shift at mix(1000, 40000,
     * 0.16) = 7240 K; temperature/100 = 72.4 takes the >66 branch with t = 12.4, giving roughly r
     * 0.92, g 0.93, b 1.0. That shift is blended 80% into the pixel, then pulled 75% back toward
     * the original HSL lightness. Next, saturation is raised by pow(s, 0.98), so 0.5 becomes about
     * 0.507. Last, each channel indexes its own row of inputImageTexture2 (v = 1/6, 1/2, 5/6) and
     * is blended in at 20%. Clamping to [EPSILON, 1 - EPSILON] keeps lookup coordinates inside the
     * texture, and alpha is forced to 1.
     */
    private static final String PINK_FRAGMENT_SAHDER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n"+
            "const highp float EPSILON = 0.000001;\n"+
            "highp float saturate(highp float v) {return clamp(v, 0.0, 1.0);}\n" +
            "highp vec2 saturate(highp vec2 v) {return clamp(v, vec2(0.0), vec2(1.0));}\n" +
            "highp vec3 saturate(highp vec3 v) {return clamp(v, vec3(0.0), vec3(1.0));}\n" +
            "highp vec4 saturate(highp vec4 v) {return clamp(v, vec4(0.0), vec4(1.0));}\n" + "\n"+
            "highp vec3 RGBtoHCV(highp vec3 RGB)\n" +
            "{\n" +
            "    // Based on work by Sam Hocevar and Emil Persson\n" +
            "    highp vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0/3.0) : vec4(RGB.gb, 0.0, -1.0/3.0);\n" +
            "    highp vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
            "    highp float C = Q.x - min(Q.w, Q.y);\n" +
            "    highp float H = abs((Q.w - Q.y) / (6.0 * C + EPSILON) + Q.z);\n" +
            "    return vec3(H, C, Q.x);\n" +
            "}\n" +
            "highp float Luminance(highp vec3 color)\n" +
            "{\n" +
            "    highp float fmin = min(min(color.r, color.g), color.b);\n" +
            "    highp float fmax = max(max(color.r, color.g), color.b);\n" +
            "    return (fmax + fmin) / 2.0;\n" +
            "}\n" +

            "vec3 colorTemperatureToRGB(highp float temperatureInKelvin){\n" +
            "    highp vec3 retColor;\n" +
            "    temperatureInKelvin = clamp(temperatureInKelvin, 1000.0, 40000.0) / 100.0;\n" +
            "    if(temperatureInKelvin <= 66.0)\n" +
            "    {\n" +
            "        retColor.r = 1.0;\n" +
            "        retColor.g = saturate(0.3900815 * log(temperatureInKelvin) - 0.6318414);\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        highp float t = temperatureInKelvin - 60.0;\n" +
            "        retColor.r = saturate(1.2929361 * pow(t, -0.133204));\n" +
            "        retColor.g = saturate(1.1298908 * pow(t, -0.075515));\n" +
            "    }\n" +
            "\n" +
            "    if(temperatureInKelvin >= 66.0){\n" +
            "        retColor.b = 1.0;\n" +
            "    } else if(temperatureInKelvin <= 19.0)\n" +
            "    {\n" +
            "        retColor.b = 0.0;\n" +
            "    } else{\n" +
            "        retColor.b = saturate(0.5432068 * log(temperatureInKelvin - 10.0) - 1.196254);\n" +
            "    }\n" +
            "    return retColor;\n" +
            "}\n" +
            "highp vec3 RGBtoHSL(highp vec3 RGB)\n" +
            "{\n" +
            "    highp vec3 HCV = RGBtoHCV(RGB);\n" +
            "    highp float L = HCV.z - HCV.y * 0.5;\n" +
            "    highp float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + EPSILON);\n" +
            "    return vec3(HCV.x, S, L);\n" +
            "}\n" +
            "highp vec3 HUEtoRGB(highp float H)\n" +
            "{\n" +
            "    highp float R = abs(H * 6.0 - 3.0) - 1.0;\n" +
            "    highp float G = 2.0 - abs(H * 6.0 - 2.0);\n" +
            "    highp float B = 2.0 - abs(H * 6.0 - 4.0);\n" +
            "    return saturate(vec3(R,G,B));\n" +
            "}\n" +
            "highp vec3 HSLtoRGB(highp vec3 HSL)\n" +
            "{\n" +
            "    highp vec3 RGB = HUEtoRGB(HSL.x);\n" +
            "    highp float C = (1.0 - abs(2.0 * HSL.z - 1.0)) * HSL.y;\n" +
            "    return (RGB - 0.5) * C + vec3(HSL.z);\n" +
            "}\n" +
            "highp vec3 adjustColorTemprature(highp vec3 originColor){\n" +
            "    highp float colorTempK = mix(1000.0, 40000.0, 0.16);\n" +
            "    highp vec3 colorTempRGB = colorTemperatureToRGB(colorTempK);\n" +
            "    highp float originalLum = Luminance(originColor);\n" +
            "    highp vec3 blended = mix(originColor, originColor * colorTempRGB, 0.8);\n" +
            "    highp vec3 resultHSL = RGBtoHSL(blended);\n" +
            "    highp vec3 luminancePreservedRGB = HSLtoRGB(vec3(resultHSL.x, resultHSL.y, originalLum));\n" +
            "    return mix(blended, luminancePreservedRGB, 0.75);\n" +
            "}\n" +
            " highp vec3 rgb2hsv(highp vec3 c)\n" +
            "{\n" +
            "    highp vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "    highp vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g));\n" +
            "    highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
            "    highp float d = q.x - min(q.w, q.y);\n" +
            "    highp float e = 0.00000001;\n" +
            "    highp float h = abs(q.z + (q.w - q.y)/(6.0*d + e));\n" +
            "    highp float s = d/(q.x + e);\n" +
            "    highp vec3 result = vec3(h, s, q.x);\n" +
            "    return result;\n" +
            "}\n" +
            "\n" +
            "highp vec3 hsv2rgb(highp vec3 c)\n" +
            "{\n" +
            "    highp vec4 k = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
            "    highp vec3 p = abs(fract(c.xxx + k.xyz) * 6.0 - k.www);\n" +
            "    highp vec3 result = mix(k.xxx, clamp(p - k.xxx, 0.0, 1.0), c.y) * c.z;\n" +
            "    return result;\n" +
            "}\n" +
            "highp vec3 adjustColorType(highp vec3 originColor){\n" +
            "    highp vec3 hsv = rgb2hsv(originColor.rgb);\n" +
            "    hsv.r = hsv.r + 0.99;\n" +
            "    hsv.r = mod(hsv.r, 1.0);\n" +
            "    return hsv2rgb(hsv);"+
            "}\n" + "\n" +


            "highp vec3 adjustXianYandu(highp vec3 originColor){\n" +
            "   highp vec3 hsv = rgb2hsv(originColor);\n" +
            "   hsv.g = pow(hsv.g, 0.98);\n" +
            "   hsv.g = clamp(hsv.g, 0.0, 1.0);\n" +
            "   return hsv2rgb(hsv); \n"+
            "}\n" +

            "highp vec3 adjustPinkStyle(highp vec3 originColor){\n" +
            "   highp vec3 result;" +
            "   result.r = texture2D(inputImageTexture2, vec2(originColor.r, 0.16666)).r;" +
            "   result.g = texture2D(inputImageTexture2, vec2(originColor.g, 0.5)).g;" +
            "   result.b = texture2D(inputImageTexture2, vec2(originColor.b, 0.83333)).b;" +
            "   return result;\n" +
            "}\n" +

            "" +

            "void main() \n" +
            "{" +
            "  highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   highp float oneSubEpsilon = 1.0 - EPSILON;\n" +
            "   highp vec3 result = textureColor.rgb;\n" +

            "   result = clamp(adjustColorTemprature(result), 0.0, 1.0);\n" +
            "   result.rgb = clamp(adjustXianYandu(result), EPSILON, oneSubEpsilon);\n" +
            "   highp vec3 temp = result;\n" +

            "   result = mix(temp, clamp(adjustPinkStyle(result), EPSILON, oneSubEpsilon), 0.2);\n" +
            "   gl_FragColor = vec4(result, 1.0);\n" +
            "} \n";
    /**
     * Per instance; the shaders' taps per side, so the arrays always hold 2 * GAUSS_KERNEL_SIZE + 1
     * entries.
     */
    private int GAUSS_KERNEL_SIZE = 8;
    /**
     * Overwritten by every constructor, so this initial value is never the one in use; it scales
     * the Gaussian sigma in initBilKernel.
     */
    private float mSmoothSize = 0.8f;
    /**
     * Output sizes whose longer side reaches this value get kernel radius 8; smaller ones get 4.
     */
    private static int PIXEL_RANGE_THRESHOLD = 1000;
    /**
     * Uploaded unchanged to both sampling passes as the colorLength uniform.
     */
    private float mColorLength = 0.03f;
    /**
     * Source for the lookup texture; it is read only when onInit runs while no texture is loaded.
     */
    private Bitmap mPinkBitmap;
    /**
     * Holds 2 * GAUSS_KERNEL_SIZE + 1 taps; index GAUSS_KERNEL_SIZE + i is tap i for i in [-K, K].
     * Reallocated whenever the output size changes.
     */
    private float[] mGaussWeight = new float[GAUSS_KERNEL_SIZE * 2 + 1];
    /**
     * Shared scratch array, filled first with i / width for the horizontal pass and then refilled
     * with i / height for the vertical pass.
     */
    private float[] mGaussOffset = new float[GAUSS_KERNEL_SIZE * 2 + 1];
    /**
     * Kernel radius in use; taps farther than this from the centre get zero weight.
     */
    private int mKernelRadius = GAUSS_KERNEL_SIZE;
    /**
     * Kept so setSmoothSize can reach the third pass without casting again.
     */
    private InMeiFuFilter mMeiFuFilter = null;
    /**
     * -1 means no lookup texture is loaded; onDestroy resets it so a later init reloads from
     * mPinkBitmap.
     */
    private int mPinkTextureId = -1;

    /**
     * Uses a smoothing strength of 0.5.
     */
    public PinkMeiyanFilter() {
        this(0.5f);
    }

    public PinkMeiyanFilter(float smoothSize) {
        super(
                new GPUImageFilter(BIL_VERTEX_SHADER, OriginMeiYanFilter.HorizontalBilFragmentShader),
                new GPUImageFilter(BIL_VERTEX_SHADER, OriginMeiYanFilter.VerticalBilFragmentShader),
                new InMeiFuFilter(),
                new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, PINK_FRAGMENT_SAHDER));
        // Reads back the filter passed third above, so the cast matches the constructor argument.
        mMeiFuFilter = (InMeiFuFilter) getThirdPassFilter();
        mSmoothSize = smoothSize;

    }

    /**
     * Takes effect only if set before onInit (or after onDestroy); a texture that is already
     * loaded is not replaced.
     */
    public void setPinkBitmap(Bitmap bm) {
        mPinkBitmap = bm;
    }

    @Override
    public void onInit() {
        // The superclass must initialise the four programs first, because every step below queries
        // their program handles for uniform locations.
        super.onInit();
        initBilColorLength();
        initBilKernel();
        initBilOffset();
        initPinkTexture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPinkTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mPinkTextureId}, 0);
            mPinkTextureId = -1;
        }
    }

    /**
     * Fills in one pixel step per tap in normalised texture units. For example, with width 720,
     * tap 1 is 1/720 ≈ 0.00139 and tap 8 is 8/720 ≈ 0.0111. It relies on mOutputWidth and
     * mOutputHeight holding the current size.
     */
    private void initBilOffset() {
        for (int i = -GAUSS_KERNEL_SIZE; i <= GAUSS_KERNEL_SIZE; i++) {
            mGaussOffset[GAUSS_KERNEL_SIZE + i] = (float) i / mOutputWidth;
        }
        GPUImageFilter filter = mFilters.get(0);
        int gaussOffsetLoc = GLES20.glGetUniformLocation(filter.getProgram(), "gaussTexOffset");
        filter.setFloatArray(gaussOffsetLoc, mGaussOffset);
        // Same array, now holding vertical steps, goes to the second pass.
        for (int i = -GAUSS_KERNEL_SIZE; i <= GAUSS_KERNEL_SIZE; i++) {
            mGaussOffset[GAUSS_KERNEL_SIZE + i] = (float) i / mOutputHeight;
        }
        GPUImageFilter filter1 = mFilters.get(1);
        int gaussOffsetLoc1 = GLES20.glGetUniformLocation(filter1.getProgram(), "gaussTexOffset");
        filter1.setFloatArray(gaussOffsetLoc1, mGaussOffset);
    }

    /**
     * Weights come from exp(-i² / (2·d²)) with d = smoothSize²·radius², and are not normalised
     * here. With smoothSize 0.5 and radius 8, d = 16, so tap 8 gets exp(-64/512) ≈ 0.88. With
     * radius 4, d = 4, so tap 4 gets exp(-16/32) ≈ 0.61 and taps 5 to 8 get 0.
     */
    private void initBilKernel() {
        float domainSigma = mSmoothSize * mSmoothSize * mKernelRadius * mKernelRadius;
        for (int i = -GAUSS_KERNEL_SIZE; i <= GAUSS_KERNEL_SIZE; i++) {
            // -(i * i) is int arithmetic, but the divisor is float, so the quotient is fractional
            // rather than truncated.
            mGaussWeight[GAUSS_KERNEL_SIZE + i] = Math.abs(i) > mKernelRadius ? 0f : (float) Math.exp(-(i * i) / (2 * domainSigma * domainSigma));
        }
        GPUImageFilter filter = mFilters.get(0);
        int gaussWeightLoc = GLES20.glGetUniformLocation(filter.getProgram(), "gaussWeight");
        filter.setFloatArray(gaussWeightLoc, mGaussWeight);

        GPUImageFilter filter1 = mFilters.get(1);
        int gaussWeightLoc1 = GLES20.glGetUniformLocation(filter1.getProgram(), "gaussWeight");
        filter1.setFloatArray(gaussWeightLoc1, mGaussWeight);
    }

    /**
     * With no bitmap, or a recycled one, it returns before queuing any binding, so no texture is
     * attached to unit 2 for the tint pass.
     */
    private void initPinkTexture() {
        GPUImageFilter filter = mFilters.get(3);
        final int pinkTextureLoc = GLES20.glGetUniformLocation(filter.getProgram(), "inputImageTexture2");
        if (mPinkTextureId == -1) {
            if(mPinkBitmap == null || mPinkBitmap.isRecycled()){
                return;
            }
            mPinkTextureId = OpenGlUtils.loadTexture(mPinkBitmap, OpenGlUtils.NO_TEXTURE, false);
        }
        // The bind is queued on the fourth filter so that it runs while that program is current,
        // on texture unit 2, which the shader's inputImageTexture2 sampler is then pointed at.
        filter.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPinkTextureId);
                GLES20.glUniform1i(pinkTextureLoc, 2);
            }
        });
    }

    /**
     * Sends the same colorLength to both sampling passes; the two must stay equal or the
     * horizontal and vertical results would differ.
     */
    private void initBilColorLength() {
        GPUImageFilter filter = mFilters.get(0);
        int colorLength = GLES20.glGetUniformLocation(filter.getProgram(), "colorLength");
        filter.setFloat(colorLength, mColorLength);

        GPUImageFilter filter1 = mFilters.get(1);
        int colorLength1 = GLES20.glGetUniformLocation(filter1.getProgram(), "colorLength");
        filter1.setFloat(colorLength1, mColorLength);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // Superclass first, so mOutputWidth and mOutputHeight hold the new size before
        // initBilOffset divides by them.
        super.onOutputSizeChanged(width, height);
        // Larger outputs use a wider blur kernel
        int maxlength = Math.max(width, height);
        // For example, 1920x1080 gives maxlength 1920, so radius 8, while 720x720 gives radius 4.
        if (maxlength >= PIXEL_RANGE_THRESHOLD) {
            mKernelRadius = 8;
        } else {
            mKernelRadius = 4;
        }
        // Both arrays are rebuilt at the shaders' sample count before refilling.
        mGaussWeight = new float[GAUSS_KERNEL_SIZE * 2 + 1];
        mGaussOffset = new float[GAUSS_KERNEL_SIZE * 2 + 1];
        // Offsets and then weights are rebuilt because both depend on the new size: offsets on
        // width and height, weights on the new radius.
        initBilOffset();
        initBilKernel();
    }

    /**
     * mSmoothSize and the third pass's beta change at once, while the weight upload is deferred to
     * the draw thread because it calls glGetUniformLocation, which needs the GL context.
     */
    public void setSmoothSize(float smoothSize) {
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
     * Deferred for the same reason as setSmoothSize; the new value reaches the shaders at the next
     * draw.
     */
    public void setmColorLength(float colorLength) {
        mColorLength = colorLength;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initBilColorLength();
            }
        });
    }
}
