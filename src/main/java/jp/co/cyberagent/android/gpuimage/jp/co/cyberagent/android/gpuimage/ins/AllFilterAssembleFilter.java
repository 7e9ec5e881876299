/*
 * Runs one GPU filter whose fragment shader applies a fixed chain of color adjustments to each
 * pixel of the source image, then multiplies in a second texture. Thirteen float fields hold the
 * adjustment values, and each one is mirrored into a shader uniform of matching name. onInit runs
 * after the parent has built the program; it looks up every uniform location and uploads the
 * current field values. setParam replaces all thirteen values in one call and uploads them again.
 * Because the values live in fields, a later initialization sends the latest settings rather than
 * the defaults.
 */
package jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Extends the two-input filter so the shader can sample inputImageTexture2 alongside the source
 * image at the same texture coordinate.
 */
public class AllFilterAssembleFilter extends GPUImageTwoInputFilter {
    /**
     * main samples inputImageTexture and applies brightness, contrast, saturation, exposure,
     * gamma, shadow/highlight, hue shift (colorType), color temperature, xianYanDu and center
     * light, in that order. It clamps to 0..1 after every step, so each step only sees in-range
     * input, and reordering steps changes the output. It then blends toward the result multiplied
     * by the second texture, weighted by corner, and writes alpha 1.0.
     */
    private static final String FragmentShader = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform mediump float exposure;\n" +
            "uniform mediump float shadow;\n" +
            "uniform mediump float highlight;\n" +
            "uniform mediump float contrast;\n" +
            "uniform mediump float saturation;\n" +
            "uniform mediump float brightness;\n" +
            "uniform mediump float hdr;\n" +
            "uniform mediump float colorType;\n" +
            "//uniform mediump float shadowCorner;\n" +
            "uniform mediump float colorTemprature;\n" +
            "uniform mediump float gamma;\n" +
            "uniform mediump float xianYanDu;\n" +
            "uniform mediump float centerLight;\n" +
            "uniform mediump float corner;\n" +
            "const highp float EPSILON = 0.00000001;\n" +
            "\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n" +
            "\n" +
            "mediump vec3 adjustBrightness(vec3 originalColor){\n" +
            "    return originalColor.rgb  + originalColor.rgb * ((1.0 / (1.0 - brightness)) - 1.0);\n" +
            "}\n" +
            "\n" +
            "mediump vec3 adjustContrast(vec3 originalColor){\n" +
            "    return vec3(0.5, 0.5, 0.5) + (originalColor.rgb  - vec3(0.5, 0.5, 0.5)) * (1.0 + contrast);\n" +
            "}\n" +
            "\n" +
            "mediump vec3 adjustSaturation(vec3 originalColor){\n" +
            "     float max = max(max(originalColor.r, originalColor.g), originalColor.b);\n" +
            "    float min = min(min(originalColor.r, originalColor.g), originalColor.b);\n" +
            "    float delta = (max - min);\n" +
            "\n" +
            "    float addSum = (max + min);\n" +
            "    float l = addSum / 2.0;\n" +
            "    float s;\n" +
            "    vec3 result;\n" +
            "\n" +
            "    if(l < 0.5) {\n" +
            "        s = delta / addSum;\n" +
            "    } else {\n" +
            "        s = delta / (2.0 - addSum);\n" +
            "    }\n" +
            "\n" +
            "    float ratio;\n" +
            "    if(saturation > 0.0) {\n" +
            "        if((saturation + s) >= 1.0){\n" +
            "            ratio = s;\n" +
            "        } else {\n" +
            "            ratio = 1.0 - saturation;\n" +
            "        }\n" +
            "\n" +
            "        ratio = 1.0/ratio - 1.0;\n" +
            "        result = originalColor.rgb + (originalColor.rgb - l) * ratio;\n" +
            "    } else {\n" +
            "        ratio = 1.0 + saturation;\n" +
            "\n" +
            "        result = vec3(l, l, l) + (originalColor.rgb - vec3(l, l, l)) *\n" +
            "            vec3(ratio, ratio, ratio);\n" +
            "    }\n" +
            "   return result;\n" +
            "}\n" +
            "\n" +
            "mediump vec3 adjustExposure(vec3 originalColor){\n" +
            "    return originalColor * pow(2.0, exposure);\n" +
            "} \n" +
            "\n" +
            "mediump vec3 adjustGamma(vec3 originColor){\n" +
            "    return pow(originColor, vec3(gamma));\n" +
            "}\n" +
            "\n" +
            "float Luminance(vec3 color)\n" +
            "{\n" +
            "    highp float fmin = min(min(color.r, color.g), color.b);\n" +
            "    highp float fmax = max(max(color.r, color.g), color.b);\n" +
            "    return (fmax + fmin) / 2.0;\n" +
            "}\n" +
            "\n" +
            "mediump vec3 rgbToLab(vec3 originColor){\n" +
            "    float l = clamp(dot(originColor, vec3(0.3811, 0.5783, 0.0402)), EPSILON, 1.0);\n" +
            "    float a = clamp(dot(originColor, vec3(0.1967, 0.7244, 0.0782)), EPSILON, 1.0);\n" +
            "    float b = clamp(dot(originColor, vec3(0.0241, 0.1288, 0.8444)), EPSILON, 1.0);\n" +
            "\n" +
            "    vec3 log_lab = log(vec3(l, a, b)) / (log(vec3(10.0, 10.0, 10.0)));\n" +
            "\n" +
            "    vec3 labColor;\n" +
            "\n" +
            "    labColor.r = (dot(log_lab, vec3(1.0, 1.0, 1.0))) / 1.73205;\n" +
            "    labColor.g = (dot(log_lab, vec3(1.0, 1.0, -2.0))) / 2.44949;\n" +
            "    labColor.b = (dot(log_lab, vec3(1.0, -1.0, 0.0))) / 1.41421;" +
            "    return labColor;\n" +
            "}\n" +
            "highp vec3 labToRgb(vec3 labColor){\n" +
            "    float r = dot(labColor , vec3(0.57735, 0.40825, 0.7071));\n" +
            "    float g = dot(labColor , vec3(0.57735, 0.40825, -0.7071));\n" +
            "    float b = dot(labColor , vec3(0.57735, -0.8165, 0.0));\n" +
            "    labColor = pow(vec3(10.0, 10.0, 10.0), vec3(r, g, b));\n" +
            "\n" +
            "    r = clamp(dot(labColor , vec3(4.4679, -3.5873, 0.1193)), 0.0, 1.0);\n" +
            "    g = clamp(dot(labColor , vec3(-1.2186, 2.3809, -0.1624)), 0.0, 1.0);\n" +
            "    b = clamp(dot(labColor , vec3(0.0497, -0.2439, 1.2045)), 0.0, 1.0);\n" +
            "    return vec3(r,g,b);\n" +
            "}\n" +
            "\n" +
            "mediump vec3 adjustHdr(vec3 originColor){\n" +
            "    float lum = 0.3 * originColor.x + 0.59 * originColor.y;\n" +
            "    float b = 4.0 * hdr - 1.0;\n" +
            "    float a = 1.0 - b;\n" +
            "    float f = lum * (a * lum + b);\n" +
            "    return f * originColor;\n" +
            "}\n" +
            "float saturate(float v) {return clamp(v, 0.0, 1.0);}\n" +
            "vec2 saturate(vec2 v) {return clamp(v, vec2(0.0), vec2(1.0));}\n" +
            "vec3 saturate(vec3 v) {return clamp(v, vec3(0.0), vec3(1.0));}\n" +
            "vec4 saturate(vec4 v) {return clamp(v, vec4(0.0), vec4(1.0));}\n" +
            "\n" +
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
            "\n" +
            "vec3 HUEtoRGB(float H)\n" +
            "{\n" +
            "    highp float R = abs(H * 6.0 - 3.0) - 1.0;\n" +
            "    highp float G = 2.0 - abs(H * 6.0 - 2.0);\n" +
            "    highp float B = 2.0 - abs(H * 6.0 - 4.0);\n" +
            "    return saturate(vec3(R,G,B));\n" +
            "}\n" +
            "\n" +
            "vec3 HSLtoRGB(vec3 HSL)\n" +
            "{\n" +
            "    highp vec3 RGB = HUEtoRGB(HSL.x);\n" +
            "    highp float C = (1.0 - abs(2.0 * HSL.z - 1.0)) * HSL.y;\n" +
            "    return (RGB - 0.5) * C + vec3(HSL.z);\n" +
            "}\n" +
            " \n" +
            "vec3 RGBtoHCV(vec3 RGB)\n" +
            "{\n" +
            "    // Based on work by Sam Hocevar and Emil Persson\n" +
            "    highp vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0/3.0) : vec4(RGB.gb, 0.0, -1.0/3.0);\n" +
            "    highp vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
            "    highp float C = Q.x - min(Q.w, Q.y);\n" +
            "    highp float H = abs((Q.w - Q.y) / (6.0 * C + EPSILON) + Q.z);\n" +
            "    return vec3(H, C, Q.x);\n" +
            "}\n" +
            " vec3 rgb2hsv(vec3 c)\n" +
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
            "vec3 hsv2rgb(vec3 c)\n" +
            "{\n" +
            "    highp vec4 k = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
            "    highp vec3 p = abs(fract(c.xxx + k.xyz) * 6.0 - k.www);\n" +
            "    highp vec3 result = mix(k.xxx, clamp(p - k.xxx, 0.0, 1.0), c.y) * c.z;\n" +
            "    return result;\n" +
            "}\n" +
            "vec3 adjustColorType(vec3 originColor){\n" +
            "    highp vec3 hsv = rgb2hsv(originColor.rgb);\n" +
            "    hsv.r = hsv.r + colorType;\n" +
            "    hsv.r = mod(hsv.r, 1.0);\n" +
            "    return hsv2rgb(hsv);" +
            "}\n" +
            "vec3 RGBtoHSL(vec3 RGB)\n" +
            "{\n" +
            "    highp vec3 HCV = RGBtoHCV(RGB);\n" +
            "    highp float L = HCV.z - HCV.y * 0.5;\n" +
            "    highp float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + EPSILON);\n" +
            "    return vec3(HCV.x, S, L);\n" +
            "}\n" +
            "vec3 adjustColorTemprature(vec3 originColor){\n" +
            "    highp float colorTempK = mix(1000.0, 40000.0, colorTemprature);\n" +
            "    highp vec3 colorTempRGB = colorTemperatureToRGB(colorTempK);\n" +
            "    highp float originalLum = Luminance(originColor);\n" +
            "    highp vec3 blended = mix(originColor, originColor * colorTempRGB, 0.8);\n" +
            "    highp vec3 resultHSL = RGBtoHSL(blended);\n" +
            "    highp vec3 luminancePreservedRGB = HSLtoRGB(vec3(resultHSL.x, resultHSL.y, originalLum));\n" +
            "    return mix(blended, luminancePreservedRGB, 0.75);\n" +
            "}\n" +
            "vec3 adjustShadowHighlight(vec3 originColor){\n" +
            "   mediump float luminanceValue = dot(originColor, luminanceWeighting);\n" +
            " \tmediump float shadowValue = clamp((pow(luminanceValue, 1.0/(abs(shadow)+1.0)) + (-0.76)*pow(luminanceValue, 2.0/(abs(shadow)+1.0))) - luminanceValue, 0.0, 1.0);\n" +
            " \tmediump float highlightValue = clamp((1.0 - (pow(1.0-luminanceValue, 1.0/(2.0-abs(1.0-abs(highlight)))) + (-0.6)*pow(1.0-luminanceValue, 2.0/(2.0-abs(1.0-abs(highlight)))))) - luminanceValue, -1.0, 0.0);\n" +
            "   shadowValue = sign(shadow) * pow(shadowValue, 0.65) - sign(-shadow) * pow(shadowValue, 0.65);\n" +
            "   highlightValue = sign(highlight) * abs(highlightValue) - sign(-highlight) * abs(highlightValue);\n" +
            "   highp vec3 result = originColor.rgb  + originColor.rgb * ((1.0 / (1.0 - (shadowValue + highlightValue))) - 1.0);\n" +
            "   return result;\n" +
            "}\n" +
            "vec3 adjustXianYandu(vec3 originColor){\n" +
            "   highp vec3 hsv = rgb2hsv(originColor);\n" +
            "   hsv.g = pow(hsv.g, xianYanDu);\n" +
            "   hsv.g = clamp(hsv.g, 0.0, 1.0);\n" +
            "   return hsv2rgb(hsv); \n" +
            "}\n" +
            "vec3 adjustCenterLight(vec3 originColor){\n" +
            "   highp float length = length(textureCoordinate - vec2(0.5, 0.5));\n" +
            "   highp float weight =  0.25 * clamp(exp(-2.0 * length * length) - (1.0 - centerLight) * 0.8 * exp(-4.0 * length * length * centerLight) - length , 0.0, 1.0);\n" +
            "   return originColor.rgb  + originColor.rgb * ((1.0 / (1.0 - weight)) - 1.0);\n" +
            "}" +
            "void main() \n" +
            "{" +
          "  mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   vec3 result = clamp(adjustBrightness(textureColor.rgb), 0.0, 1.0);\n" +
            "   result = clamp(adjustContrast(result), 0.0, 1.0);\n" +
            "   result = clamp(adjustSaturation(result), 0.0, 1.0);\n" +
            "   result = clamp(adjustExposure(result), 0.0, 1.0);\n" +
            "   result = clamp(adjustGamma(result), 0.0, 1.0);\n" +
             "   result = clamp(adjustShadowHighlight(result), 0.0, 1.0);\n" +
            "   result = clamp(adjustColorType(result), 0.0, 1.0);\n" +
            "   result = clamp(adjustColorTemprature(result), 0.0, 1.0);\n" +
            "   result.rgb = clamp(adjustXianYandu(result), 0.0, 1.0);\n" +
            "   result.rgb = clamp(adjustCenterLight(result), 0.0, 1.0);\n" +
              "   mediump vec4 shadowCornerColor = texture2D(inputImageTexture2, textureCoordinate); \n" +
                "   result.rgb = mix(result.rgb, result.rgb * shadowCornerColor.rgb, corner);\n" +
           "   gl_FragColor = vec4(result, 1.0);\n" +
            "} \n" +
            "\n";



    /**
     * The shader multiplies the color by 2^exposure: the default 0.05 gives about 1.035 (3.5%
     * brighter), 1.0 doubles it and -1.0 halves it.
     */
    private float mExposure = 0.05f;

    /**
     * The shadow term comes from luminance taken as a dot product with (0.3, 0.3, 0.3). At shadow
     * 0 the inner expression is L - 0.76L² - L = -0.76L², which clamps to 0, so shadows are
     * untouched by default. sign(shadow) - sign(-shadow) is 2, -2 or 0, so the powered term is
     * doubled and takes the sign of shadow.
     */
    private float mShadow = 0;

    /**
     * The highlight exponents use 2 - |1 - |highlight||; the default 1.0 gives exponents 1/2 and
     * 1. At luminance 0.5 the term is 1 - (0.7071 - 0.3) - 0.5 = 0.0929, which the -1..0 clamp
     * turns into 0. Like shadow, it is then doubled with its sign. The shadow and highlight values
     * are summed into v, and the color is scaled to c / (1 - v).
     */
    private float mHighLight = 1.0f;

    /**
     * Scales each channel's distance from 0.5 by (1 + contrast). With the default 0.18, 0.8
     * becomes 0.854 and 0.2 becomes 0.146; -1 flattens everything to 0.5 gray.
     */
    private float mContrast = 0.18f;

    /**
     * The shader derives lightness l and an HSL-style s from the channel max and min. For positive
     * values the ratio is s if saturation + s ≥ 1, otherwise 1 - saturation, and the color moves
     * away from l by (1/ratio - 1). Example with the default 0.15 and (0.6, 0.4, 0.4): l = 0.5, s
     * = 0.2, ratio 0.85, factor 0.176, giving (0.618, 0.382, 0.382). Zero or negative values lerp
     * toward l by (1 + saturation), so -1 gives gray.
     */
    private float mSaturation = 0.15f;

    /**
     * c + c*(1/(1-b) - 1) equals c / (1 - brightness), so the default 0.15 multiplies by 1.176
     * (0.5 becomes 0.588). The value must stay below 1: at 1 the divisor is zero, and above 1 the
     * factor turns negative and the clamp yields black.
     */
    private float mBrightness = 0.15f;

    private float mHdr = 1.5f;

    /**
     * Mapped linearly from 0..1 onto 1000..40000 K. The default 0.12 gives 5680 K, which is 56.8
     * after the divide by 100 and lands in the ≤66 branch, giving a tint of about (1, 0.944,
     * 0.893). The pixel moves 80% toward color*tint and is rebuilt in HSL with the original
     * (max+min)/2 lightness. The final result is 75% of that lightness-preserving color.
     */
    private float mColorTemprature = 0.12f;

    /**
     * Raises each channel to this power: 1.0 leaves the color unchanged, while 2.0 darkens
     * midtones (0.5 becomes 0.25).
     */
    private float mGamma = 1.0f;

    /**
     * Added to the HSV hue and wrapped with mod 1.0, so 0 and 1 give the same result and 0.5
     * rotates each color to its opposite hue.
     */
    private float mColorType = 0.0f;

    /**
     * The shader raises HSV saturation to this power and clamps it to 0..1. Values below 1 boost
     * saturation (the default 0.7 turns 0.5 into about 0.616), 1 leaves it unchanged and values
     * above 1 reduce it.
     */
    private float mXianYanDu = 0.7f;

    /**
     * Brightens by a weight computed from the distance d between the texture coordinate and the
     * center (0.5, 0.5). With the default 0, the center gets 1 - 0.8 - 0 = 0.2, which becomes a
     * weight of 0.05 and a gain of about 1.053. A corner (d ≈ 0.707) gets 0.368 - 0.8 - 0.707 < 0,
     * which clamps to no change. The 0.25 factor caps the weight, so the gain never exceeds 1/0.75
     * ≈ 1.333.
     */
    private float mCenterLight = 0.0f;

    /**
     * The mix factor between the adjusted color and that color multiplied by the second texture: 0
     * ignores the second texture and 1 applies the full product.
     */
    private float mCorner = 0.0f;


    /**
     * This field and the other Loc fields hold what glGetUniformLocation returns in initParam;
     * they stay 0 until onInit has run.
     */
    private int mXianYanDuLoc = 0;

    private int mExposureLoc = 0;

    private int mShadowLoc = 0;

    private int mHighLightLoc = 0;

    private int mContrastLoc = 0;

    private int mSaturationLoc = 0;

    private int mBrightnessLoc = 0;

    private int mHdrLoc = 0;

    private int mColorTempratureLoc = 0;

    private int mGammaLoc = 0;

    private int mColorTypeLoc = 0;

    private int mCenterLightLoc = 0;

    private int mCornerLoc = 0;

    /**
     * The pass-through vertex shader copies position unchanged and forwards the xy texture
     * coordinate that both samplers and the center-light distance use.
     */
    public AllFilterAssembleFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", FragmentShader);
    }

    @Override
    public void onInit() {
        // The parent call builds the GL program, so mGLProgId is valid only after it; initParam's
        // lookups depend on this order.
        super.onInit();
        initParam();
    }

    /**
     * Every call sets all thirteen values, so callers pass the current value for any setting they
     * are not changing. Each value is stored in its field before being uploaded, so a later
     * initParam re-sends it.
     */
    public void setParam(float exposure, float shadow, float highlight, float contrast, float saturation,
                         float brightness, float hdr, float colorTemperature, float gamma, float colorType, float xianYan,
                         float centerLight, float corner) {
        mExposure = exposure;
        setFloat(mExposureLoc, mExposure);

        mShadow = shadow;
        setFloat(mShadowLoc, mShadow);

        mHighLight = highlight;
        setFloat(mHighLightLoc, mHighLight);

        mContrast = contrast;
        setFloat(mContrastLoc, mContrast);

        mSaturation = saturation;
        setFloat(mSaturationLoc, mSaturation);

        mBrightness = brightness;
        setFloat(mBrightnessLoc, mBrightness);

        mHdr = hdr;
        setFloat(mHdrLoc, mHdr);

        // The colorTemperature argument feeds the shader uniform spelled colorTemprature.
        mColorTemprature = colorTemperature;
        setFloat(mColorTempratureLoc, mColorTemprature);

        mGamma = gamma;
        setFloat(mGammaLoc, mGamma);

        mColorType = colorType;
        setFloat(mColorTypeLoc, mColorType);

        // The xianYan argument is stored in mXianYanDu and drives the xianYanDu uniform.
        mXianYanDu = xianYan;
        setFloat(mXianYanDuLoc, mXianYanDu);

        mCenterLight = centerLight;
        setFloat(mCenterLightLoc, mCenterLight);

        mCorner = corner;
        setFloat(mCornerLoc, mCorner);
    }

    /**
     * Lookup names must match the shader's uniform names exactly, including the spellings
     * colorTemprature and xianYanDu. GL returns -1 for a name the linked program does not expose,
     * and uploads to location -1 are ignored. Each lookup is followed by an upload of the stored
     * field, so values set before or across initialization take effect.
     */
    private void initParam() {
        mExposureLoc = GLES20.glGetUniformLocation(mGLProgId, "exposure");
        setFloat(mExposureLoc, mExposure);

        mShadowLoc = GLES20.glGetUniformLocation(mGLProgId, "shadow");
        setFloat(mShadowLoc, mShadow);

        mHighLightLoc = GLES20.glGetUniformLocation(mGLProgId, "highlight");
        setFloat(mHighLightLoc, mHighLight);

        mContrastLoc = GLES20.glGetUniformLocation(mGLProgId, "contrast");
        setFloat(mContrastLoc, mContrast);

        mSaturationLoc = GLES20.glGetUniformLocation(mGLProgId, "saturation");
        setFloat(mSaturationLoc, mSaturation);

        mBrightnessLoc = GLES20.glGetUniformLocation(mGLProgId, "brightness");
        setFloat(mBrightnessLoc, mBrightness);

        mHdrLoc = GLES20.glGetUniformLocation(mGLProgId, "hdr");
        setFloat(mHdrLoc, mHdr);

        mColorTempratureLoc = GLES20.glGetUniformLocation(mGLProgId, "colorTemprature");
        setFloat(mColorTempratureLoc, mColorTemprature);

        mGammaLoc = GLES20.glGetUniformLocation(mGLProgId, "gamma");
        setFloat(mGammaLoc, mGamma);

        mColorTypeLoc = GLES20.glGetUniformLocation(mGLProgId, "colorType");
        setFloat(mColorTypeLoc, mColorType);

        mXianYanDuLoc = GLES20.glGetUniformLocation(mGLProgId, "xianYanDu");
        setFloat(mXianYanDuLoc, mXianYanDu);

        mCenterLightLoc = GLES20.glGetUniformLocation(mGLProgId, "centerLight");
        setFloat(mCenterLightLoc, mCenterLight);

        mCornerLoc = GLES20.glGetUniformLocation(mGLProgId, "corner");
        setFloat(mCornerLoc, mCorner);
    }
}
