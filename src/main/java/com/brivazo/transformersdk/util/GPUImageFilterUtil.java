/*
 * Builds preconfigured GPUImage filters for the app's effect list and maps a 0–100 slider value
 * onto a tuning parameter of whichever filter is active. FilterType's declaration order fixes the
 * ordinals that the two range helpers turn into lists, and createFilterForType dispatches each
 * type to a private factory that instantiates the filter reflectively and loads its lookup bitmaps
 * from drawable resources. FilterAdjuster is used separately: setFilter picks an adjuster by the
 * filter's runtime class, then adjust(percentage) interpolates a value between per-filter bounds
 * and pushes it into the filter. Factories return null instead of throwing when construction or
 * resource decoding fails.
 */
package com.brivazo.transformersdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivazo.mgimagesdk.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.CircleBackgroundVirtualFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.In1977Filter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InAmaroFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InBrannanFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InEarlybirdFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InFourInputFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InInkwellFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InMeiFuFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InRiseFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InSierraFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InSixInputFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InThreeInputFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InToasterFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.InXproIIFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.JapStyleFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.LineBackgroundVirtualFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.MeishiFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.NoneFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.OriginMeiYanFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.PinkMeiyanFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.RedMeiyanFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.SoftLightMeiyanFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.WhiteMeiyanFilter;
import jp.co.cyberagent.android.gpuimage.jp.co.cyberagent.android.gpuimage.ins.YourFaceFilter;

/**
 * Stateless holder of static factories; the only mutable state lives in FilterAdjuster instances.
 */
public class GPUImageFilterUtil {
    public static final int NORMAL_FILTER_COUNT = 13;

    /**
     * The ranges below are computed from ordinals, so inserting or reordering constants silently
     * changes which filters each list contains and in what order.
     */
    public enum FilterType {
        /**
         * Ordinal 0; it is the first real filter in the normal list, right after the none slot,
         * and createFilterForType builds it with the same white skin-smoothing factory as
         * BLEND_MEIYAN_WHITE.
         */
        BLEND_MeiFu,
        BLEND_BRANNAN, BLEND_SIERRA, BLEND_XPROII, BLEND_AMARO, BLEND_INKWELL, BLEND_EARLYBIRD,
        BLEND_RISE, BLEND_TOASTER, BLEND_1977, BLEND_JAPSTYLE, BLEND_MEISHI, BLEND_YOURFACE,
        /**
         * These five constants hold ordinals 13 through 17 and are the contiguous block read by
         * getMeifuFilterRange, so new beauty filters must stay inside this block to be listed.
         */
        BLEND_MEIYAN_ORIGIN, BLEND_MEIYAN_WHITE, BLEND_MEIYAN_PINK, BLEND_MEIYAN_SOFTLIGHT,
        BLEND_MEIYAN_RED;

        /**
         * Begins at -1, a sentinel that getNormalGPUImageFilterList turns into the none filter,
         * and ends at BLEND_YOURFACE (ordinal 12); inclusive on both ends that is 12 - (-1) + 1 =
         * 14 entries, matching the count argument.
         */
        public static FilterCategoryRange getNormalFilterRange() {
            return new FilterCategoryRange(-1, FilterType.BLEND_YOURFACE.ordinal(), 14);

        }
        /**
         * Ordinals 13 to 17 inclusive, giving 17 - 13 + 1 = 5 entries, which matches the count
         * passed here.
         */
        public static FilterCategoryRange getMeifuFilterRange() {
            return new FilterCategoryRange(FilterType.BLEND_MEIYAN_ORIGIN.ordinal(), FilterType.BLEND_MEIYAN_RED.ordinal(), 5);
        }
    }

    /**
     * Plain value holder with public mutable fields; each getter on FilterType returns a fresh
     * instance, so callers may modify it without affecting later calls.
     */
    public static class FilterCategoryRange {
        public FilterCategoryRange(int beginIndex, int endIndex, int count) {
            mBeginIndex = beginIndex;
            mEndIndex = endIndex;
            mCount = count;
        }

        /**
         * May be -1, which is not an ordinal; the normal-list loop checks for it before indexing
         * FilterType.values().
         */
        public int mBeginIndex; // 范围包括起始
        public int mEndIndex;   // 范围包括结束
        /**
         * Both list builders iterate from mBeginIndex to mEndIndex and never read this field, so
         * keeping it equal to end - begin + 1 is up to whoever edits the ranges.
         */
        public int mCount;      // 个数
    }

    /**
     * Returns an unconfigured NoneFilter through reflection, or null if instantiation fails.
     */
    public static GPUImageFilter createNoneFilter(Context context) {
        return createNoneFilter(context, NoneFilter.class);
    }


    /**
     * Walks the inclusive ordinal range and builds one new filter per type, so every call
     * allocates new filters and decodes their bitmaps again; a factory that fails adds a null
     * entry rather than being skipped.
     */
    public static List<GPUImageFilter> getMeifuGPUImageFilterList(Context context) {
        List<GPUImageFilter> gpuImageFilterList = new ArrayList<GPUImageFilter>();
        FilterCategoryRange count = FilterType.getMeifuFilterRange();
        // Uses <= because mEndIndex is inclusive; with 13..17 the loop runs five times in enum
        // order.
        for (int i = count.mBeginIndex; i <= count.mEndIndex; i++) {
            gpuImageFilterList.add(createFilterForType(context, FilterType.values()[i]));
        }
        return gpuImageFilterList;
    }


    /**
     * Produces the none filter followed by ordinals 0 to 12 in declaration order, 14 entries in
     * total, all freshly created; null entries appear where a factory failed.
     */
    public static List<GPUImageFilter> getNormalGPUImageFilterList(Context context) {
        List<GPUImageFilter> gpuImageFilterList = new ArrayList<GPUImageFilter>();
        FilterCategoryRange count = FilterType.getNormalFilterRange();
        for (int i = count.mBeginIndex; i <= count.mEndIndex; i++) {
            // The -1 sentinel cannot index values(), so it is diverted to the none filter; any
            // other index is a real ordinal.
            if (i == -1) {
                gpuImageFilterList.add(createNoneFilter(context));
            } else {
                gpuImageFilterList.add(createFilterForType(context, FilterType.values()[i]));
            }
        }
        return gpuImageFilterList;
    }

    /**
     * Switches on the enum, so a null type throws NullPointerException before any case is tested;
     * each case hands the concrete filter class to a factory that instantiates it and attaches its
     * resources.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            // BLEND_MeiFu shares the white filter factory and class with BLEND_MEIYAN_WHITE, so
            // the two entries render identically until adjusted.
            case BLEND_MeiFu:
                return createMeiYanWhiteFilter(context, WhiteMeiyanFilter.class);
            case BLEND_AMARO:
                return createAmaroBlendFilter(context, InAmaroFilter.class);
            case BLEND_BRANNAN:
                return createBrannanBlendFilter(context, InBrannanFilter.class);
            case BLEND_EARLYBIRD:
                return createEarlybirdBlendFilter(context, InEarlybirdFilter.class);
            case BLEND_1977:
                return create1977BlendFilter(context, In1977Filter.class);
            case BLEND_INKWELL:
                return createInkwellBlendFilter(context, InInkwellFilter.class);
            case BLEND_RISE:
                return createRiseBlendFilter(context, InRiseFilter.class);
            case BLEND_SIERRA:
                return createSierraBlendFilter(context, InSierraFilter.class);
            case BLEND_TOASTER:
                return createToasterBlendFilter(context, InToasterFilter.class);
            case BLEND_XPROII:
                return createXproIIlendFilter(context, InXproIIFilter.class);
            case BLEND_JAPSTYLE:
                return createJapStyleAssembleFilter(context, JapStyleFilter.class);
            case BLEND_MEISHI:
                // The factory name differs from the type, but it is the one that builds a
                // MeishiFilter.
                return createCoffeeAssembleFilter(context, MeishiFilter.class);
            case BLEND_YOURFACE:
                return createYourFaceAssembleFilter(context, YourFaceFilter.class);
            case BLEND_MEIYAN_ORIGIN:
                return createMeiYanOriginFilter(context, OriginMeiYanFilter.class);
            case BLEND_MEIYAN_WHITE:
                return createMeiYanWhiteFilter(context, WhiteMeiyanFilter.class);
            case BLEND_MEIYAN_PINK:
                return createMeiYanPinkFilter(context, PinkMeiyanFilter.class);
            case BLEND_MEIYAN_RED:
                return createMeiYanRedFilter(context, RedMeiyanFilter.class);
            case BLEND_MEIYAN_SOFTLIGHT:
                return createMeiYanSoftLightFilter(context, SoftLightMeiyanFilter.class);
            default:
                // Reached only if a constant is added to FilterType without a case here;
                // getNormalGPUImageFilterList and getMeifuGPUImageFilterList would then throw as
                // soon as their range covers it.
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * Reflectively creates the filter, gives it the caller's source bitmap and sets the white-mask
     * flag to 1; any exception is printed and null returned, and the context argument is not read.
     */
    private static GPUImageFilter createLineVirtuaFilter(Context context, Class<? extends LineBackgroundVirtualFilter> filterClass, Bitmap originBitmap) {
        LineBackgroundVirtualFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setOriginBitmap(originBitmap);
            filter.setDisplayWhiteMask(1);
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Same steps as the line variant but for the circular-background filter class; failure yields
     * null.
     */
    private static GPUImageFilter createCircleVirtualFilter(Context context, Class<? extends CircleBackgroundVirtualFilter> filterClass, Bitmap originBitmap) {
        CircleBackgroundVirtualFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setOriginBitmap(originBitmap);
            filter.setDisplayWhiteMask(1);
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor; failures from it, from
     * decoding the drawable or from the setters are printed and turned into a null return.
     */
    private static GPUImageFilter createCoffeeAssembleFilter(Context context, Class<? extends MeishiFilter> filterClass) {
        MeishiFilter filter = null;
        try {
            filter = filterClass.newInstance();
            // Decoded on every call, so each MeishiFilter owns its own Bitmap copy of this
            // resource.
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.cccc));
            // Seven fixed starting parameters whose meaning is defined by MeishiFilter.setParam;
            // MeishiAdjuster later changes only the ratio through a separate setter.
            filter.setParam(0.0f, 0.15f, 0.26f, 0.18f, 0.08f, 0.01f, 0.7f);
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Mirrors the Meishi factory with a different texture and an eight-value setParam call; null
     * on any exception.
     */
    private static GPUImageFilter createYourFaceAssembleFilter(Context context, Class<? extends YourFaceFilter> filterClass) {
        YourFaceFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.travel));
            filter.setParam(0.0f, -0.5f, 0.1f, 0.22f, 0.33f, 0.05f, 0.18f, 0.7f);
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Same pattern with the jap texture and seven fixed parameters; JapStyleAdjuster later changes
     * only the ratio.
     */
    private static GPUImageFilter createJapStyleAssembleFilter(Context context, Class<? extends JapStyleFilter> filterClass) {
        JapStyleFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.jap));
            filter.setParam(0.26f, -0.13f, 0.22f, 0.0f, 0.01f, 0.7f, -0.4f);
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Passes three resource bitmaps to a four-input filter, in the positions marked by the
     * trailing indices; reordering them changes which texture each shader input samples.
     */
    private static GPUImageFilter createRiseBlendFilter(Context context, Class<? extends InFourInputFilter> filterClass) {
        InFourInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.blackboard_1024), // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_map), // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.rise_map));   // 2
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Same layout as the Rise factory but with a hudson background and map; overlay_map is decoded
     * again here rather than shared.
     */
    private static GPUImageFilter createHudsonBlendFilter(Context context, Class<? extends InFourInputFilter> filterClass) {
        InFourInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.hudson_background), // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_map), // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.hudson_map));   // 2
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Two-bitmap setup for a three-input filter; returns null if instantiation or decoding throws.
     */
    private static GPUImageFilter createValenciaBlendFilter(Context context, Class<? extends InThreeInputFilter> filterClass) {
        InThreeInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.valencia_map), // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.valencia_gradient_map));   // 1
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Three bitmaps with the shared overlay_map in slot 1, the same slot the Rise and Amaro
     * factories use.
     */
    private static GPUImageFilter createSierraBlendFilter(Context context, Class<? extends InFourInputFilter> filterClass) {
        InFourInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sierra_vignette), // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_map), // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.sierra_map));   // 2
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Five resource bitmaps for a six-input filter; every call decodes all five, which is the
     * heaviest factory reached from createFilterForType.
     */
    private static GPUImageFilter createToasterBlendFilter(Context context, Class<? extends InSixInputFilter> filterClass) {
        InSixInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_metal), // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_soft_light), // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_curves),   // 2
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_overlay_map_warm), // 3
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.toaster_color_shift)); // 4
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Five hefe textures in fixed slot order; an exception from any single decode discards the
     * whole filter and returns null.
     */
    private static GPUImageFilter createHefeBlendFilter(Context context, Class<? extends InSixInputFilter> filterClass) {
        InSixInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.edge_burn),           // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.hefe_map),           // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.hefe_gradient_map),  // 2
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.hefe_soft_light),     // 3
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.hefe_metal));        // 4
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * The try covers instantiation and all five decodes, so a missing drawable results in null
     * rather than a partly configured filter.
     */
    private static GPUImageFilter createBrannanBlendFilter(Context context, Class<? extends InSixInputFilter> filterClass) {
        InSixInputFilter filter = null;
        try {

            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_process),           // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_blowout),           // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_contrast),  // 2
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_luma),     // 3
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_screen));        // 4
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Five sutro textures, with vignette_map in slot 0 where the Earlybird factory puts it in slot
     * 2; the slot order must match the filter's own input order.
     */
    private static GPUImageFilter createSutroBlendFilter(Context context, Class<? extends InSixInputFilter> filterClass) {
        InSixInputFilter filter = null;
        try {

            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map),           // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_metal),           // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.soft_light),  // 2
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_edge_burn),     // 3
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_curves));        // 4
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Five earlybird textures including the shared vignette_map in slot 2; null on failure.
     */
    private static GPUImageFilter createEarlybirdBlendFilter(Context context, Class<? extends InSixInputFilter> filterClass) {
        InSixInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_curves),           // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_overlay_map),           // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map),  // 2
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_blowout),     // 3
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_map));        // 4
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }
    /**
     * Map in the first slot and vignette second; the two-argument setBitmap fills the extra inputs
     * of the three-input filter.
     */
    private static GPUImageFilter createXproIIlendFilter(Context context, Class<? extends InThreeInputFilter> filterClass) {
        InThreeInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.xpro_map),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }
    /**
     * Same shape as the XproII factory with the walden map; null on failure.
     */
    private static GPUImageFilter createWALDENBlendFilter(Context context, Class<? extends InThreeInputFilter> filterClass) {
        InThreeInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.walden_map),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Identical to the Rise factory except for the amaro map in slot 2.
     */
    private static GPUImageFilter createAmaroBlendFilter(Context context, Class<? extends InFourInputFilter> filterClass) {
        InFourInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.blackboard_1024), // 0
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_map), // 1
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.amaro_map));   // 2
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Single-texture setup through GPUImageTwoInputFilter.setBitmap; null if instantiation or
     * decoding throws.
     */
    private static GPUImageFilter createInkwellBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        GPUImageTwoInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.inkwell_map));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }
    /**
     * One nashville texture on a two-input filter; null on failure.
     */
    private static GPUImageFilter createNashvilleBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        GPUImageTwoInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.nashville_map));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * One texture on a two-input filter; this is what BLEND_1977 returns.
     */
    private static GPUImageFilter create1977BlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        GPUImageTwoInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.in1977_map     ));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Instantiates the class with no further setup; the catch leaves filter as null because
     * newInstance is the only call that can throw.
     */
    private static GPUImageFilter createMeiFuFilter(Context context, Class<? extends GPUImageFilter> filterClass) {
        GPUImageFilter filter = null;
        try {
            filter = filterClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Plain instantiation for BLEND_MEIYAN_ORIGIN with the filter's own default settings; null if
     * the constructor is inaccessible or throws.
     */
    private static GPUImageFilter createMeiYanOriginFilter(Context context, Class<? extends GPUImageFilter> filterClass) {
        GPUImageFilter filter = null;
        try {
            filter = filterClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Starts smoothing at 0.8, which is about 80 on the adjuster's 0.01–1.0 scale: (0.8 - 0.01) /
     * 0.99 * 100 ≈ 79.8.
     */
    private static GPUImageFilter createMeiYanWhiteFilter(Context context, Class<? extends WhiteMeiyanFilter> filterClass) {
        WhiteMeiyanFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setSmoothSize(0.8f);
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Same 0.8 starting smoothness as the white variant, applied to the soft-light class.
     */
    private static GPUImageFilter createMeiYanSoftLightFilter(Context context, Class<? extends SoftLightMeiyanFilter> filterClass) {
        SoftLightMeiyanFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setSmoothSize(0.8f);
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Attaches a decoded colour texture through the pink-specific setter; smoothness keeps the
     * filter's default until adjusted.
     */
    private static GPUImageFilter createMeiYanPinkFilter(Context context, Class<? extends PinkMeiyanFilter> filterClass) {
        PinkMeiyanFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setPinkBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pink_color));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }

    /**
     * Same as the pink factory but with the red texture and setter.
     */
    private static GPUImageFilter createMeiYanRedFilter(Context context, Class<? extends RedMeiyanFilter> filterClass) {
        RedMeiyanFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setRedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.red_color));
        } catch (Exception e) {
            e.printStackTrace();
            filter = null;
        }
        return filter;
    }
    /**
     * Reached through the public createNoneFilter overload and so through slot -1 of the normal
     * list; returns null if instantiation fails.
     */
    private static GPUImageFilter createNoneFilter(Context context, Class<? extends GPUImageFilter> filterClass) {
        GPUImageFilter filter = null;
        try {
            filter = filterClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Bare reflective instantiation with no resources; null on failure.
     */
    private static GPUImageFilter createOriginalFilter(Context context, Class<? extends GPUImageFilter> filterClass) {
        GPUImageFilter filter = null;
        try {
            filter = filterClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Bare instantiation, unlike createCoffeeAssembleFilter, which also loads a texture and
     * parameters for MeishiFilter.
     */
    private static GPUImageFilter createMeishiFilter(Context context, Class<? extends GPUImageFilter> filterClass) {
        GPUImageFilter filter = null;
        try {
            filter = filterClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Binds to one filter at a time: setFilter must come before adjust, and calling setFilter
     * again replaces the previous binding.
     */
    public static class FilterAdjuster {
        /**
         * Null both before the first setFilter and after setFilter with an unsupported or null
         * filter; adjust and canAdjust check this field.
         */
        private Adjuster<? extends GPUImageFilter> mAdjuster;

        public FilterAdjuster() {
        }

        /**
         * The instanceof checks run top to bottom and the first match wins, so a subclass must be
         * tested before any superclass it extends; a WhiteMeiyanFilter always lands on the
         * MeiyanAdjuster branch.
         */
        private void initAdajuster(final GPUImageFilter filter) {
            if (filter instanceof In1977Filter) {
                mAdjuster = new In1977Adjuster().filter(filter);
            } else if (filter instanceof InMeiFuFilter) {
                mAdjuster = new InMeiFuAdjuster().filter(filter);
            } else if (filter instanceof InXproIIFilter) {
                mAdjuster = new InXproIIAdjuster().filter(filter);
            } else if (filter instanceof InInkwellFilter) {
                mAdjuster = new InInkwellAdjuster().filter(filter);
            } else if (filter instanceof InBrannanFilter) {
                mAdjuster = new InBrannanAdjuster().filter(filter);
            } else if (filter instanceof InToasterFilter) {
                mAdjuster = new InToasterAdjuster().filter(filter);
            } else if (filter instanceof InEarlybirdFilter) {
                mAdjuster = new InEarlybirdAdjuster().filter(filter);
            } else if (filter instanceof InSierraFilter) {
                mAdjuster = new InSierraAdjuster().filter(filter);
            } else if (filter instanceof InAmaroFilter) {
                mAdjuster = new InAmaroAdjuster().filter(filter);
            } else if (filter instanceof InRiseFilter) {
                mAdjuster = new InRiseAdjuster().filter(filter);
            } else if (filter instanceof GPUImageContrastFilter ) {
                mAdjuster = new InContrastAdjuster().filter(filter);
            } else if (filter instanceof WhiteMeiyanFilter) {
                mAdjuster = new MeiyanAdjuster().filter(filter);
            } else if (filter instanceof MeishiFilter) {
                mAdjuster = new MeishiAdjuster().filter(filter);
            } else if (filter instanceof YourFaceFilter) {
                mAdjuster = new YourfaceAdjuster().filter(filter);
            } else if (filter instanceof JapStyleFilter) {
                mAdjuster = new JapStyleAdjuster().filter(filter);
            } else if (filter instanceof OriginMeiYanFilter) {
                mAdjuster = new OriginMeiYanAdjuster().filter(filter);
            } else if (filter instanceof WhiteMeiyanFilter) {
                mAdjuster = new WhiteMeiYanAdjuster().filter(filter);
            } else if (filter instanceof PinkMeiyanFilter) {
                mAdjuster = new PinkMeiYanAdjuster().filter(filter);
            } else if (filter instanceof RedMeiyanFilter) {
                mAdjuster = new RedMeiYanAdjuster().filter(filter);
            } else if (filter instanceof SoftLightMeiyanFilter) {
                mAdjuster = new SoftLightMeiYanAdjuster().filter(filter);
            } else {
                mAdjuster = null;
            }
        }

        /**
         * Only chooses the adjuster; the filter's current parameters stay as the factory left them
         * until adjust is called.
         */
        public void setFilter(final GPUImageFilter filter) {
            initAdajuster(filter);
        }

        /**
         * Lets a caller hide its slider for filters that no branch of initAdajuster recognises.
         */
        public boolean canAdjust() {
            return mAdjuster != null;
        }

        /**
         * Silently does nothing when no adjuster is bound; the percentage is passed through
         * without clamping.
         */
        public void adjust(final int percentage) {
            if (mAdjuster != null) {
                mAdjuster.adjust(percentage);
            }
        }

        /**
         * An inner, non-static class, so every adjuster keeps a reference to its FilterAdjuster;
         * the generic type records which setter the subclass may call.
         */
        private abstract class Adjuster<T extends GPUImageFilter> {
            private T filter;

            @SuppressWarnings("unchecked")
            public Adjuster<T> filter(final GPUImageFilter filter) {
                this.filter = (T) filter;
                return this;
            }

            public T getFilter() {
                return filter;
            }

            public abstract void adjust(int percentage);

            /**
             * Linear interpolation without clamping: percentage 50 over 0.01 to 1.0 gives 0.99 *
             * 50 / 100 + 0.01 = 0.505, and 150 over 0 to 1 gives 1.5.
             */
            protected float range(final int percentage, final float start, final float end) {
                return (end - start) * percentage / 100.0f + start;
            }

            /**
             * Integer form; division truncates toward zero, so 33 percent of 0..10 gives 330 / 100
             * = 3.
             */
            protected int range(final int percentage, final int start, final int end) {
                return (end - start) * percentage / 100 + start;
            }
        }

        private class InAmaroAdjuster extends Adjuster<InAmaroFilter> {

            @Override
            public void adjust(int percentage) {
                // Percentage maps straight onto mix: 0 gives 0.0, 100 gives 1.0 and 40 gives 0.4.
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }

        private class InSierraAdjuster extends Adjuster<InSierraFilter> {

            @Override
            public void adjust(final int percentage) {
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }

        private class InEarlybirdAdjuster extends Adjuster<InEarlybirdFilter> {

            @Override
            public void adjust(final int percentage) {
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }

        private class InToasterAdjuster extends Adjuster<InToasterFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }

        private class InBrannanAdjuster extends Adjuster<InBrannanFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }
        private class InMeiFuAdjuster extends Adjuster<InMeiFuFilter> {
            @Override
            public void adjust(final int percentage) {
                // Lower bound 0.01 rather than 0, so percentage 0 still sets beta to 0.01.
                getFilter().setBeta(range(percentage, 0.01f, 1.0f));
            }
        }

        private class InRiseAdjuster extends Adjuster<InRiseFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }

        private class InInkwellAdjuster extends Adjuster<InInkwellFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }

        private class InXproIIAdjuster extends Adjuster<InXproIIFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }

        private class In1977Adjuster extends Adjuster<In1977Filter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setMix(range(percentage, 0.0f, 1.0f));
            }
        }

        private class MeiyanAdjuster extends Adjuster<WhiteMeiyanFilter> {
            @Override
            public void adjust(final int percentage) {
                // Bound to a WhiteMeiyanFilter by the earlier branch; 100 percent yields
                // smoothness 1.0 and 0 yields 0.01.
                getFilter().setSmoothSize(range(percentage, 0.01f, 1.0f));
            }
        }

        private class InContrastAdjuster extends Adjuster<GPUImageContrastFilter> {
            @Override
            public void adjust(final int percentage) {
                // Contrast runs from 1.0 at 0 percent to 1.6 at 100; for example 25 percent gives
                // 0.6 * 25 / 100 + 1.0 = 1.15.
                getFilter().setContrast(range(percentage, 1.0f, 1.6f));
            }
        }
        private class MeishiAdjuster extends Adjuster<MeishiFilter> {
            @Override
            public void adjust(final int percentage) {
                // Changes only the ratio, leaving the values passed to setParam in
                // createCoffeeAssembleFilter unchanged.
                getFilter().setMeishiRatio(range(percentage, 0.01f, 1.0f));
            }
        }

        private class JapStyleAdjuster extends Adjuster<JapStyleFilter> {
            @Override
            public void adjust(final int percentage) {
                // Like the Meishi adjuster, it changes only the ratio; 50 percent gives 0.505.
                getFilter().setJapRatio(range(percentage, 0.01f, 1.0f));
            }
        }
        private class YourfaceAdjuster extends Adjuster<YourFaceFilter> {
            @Override
            public void adjust(final int percentage) {
                // The ratio runs from 0.01 to 1.0 over the slider; the eight setParam values stay
                // fixed.
                getFilter().setYourFaceRatio(range(percentage, 0.01f, 1.0f));
            }
        }
        private class RedMeiYanAdjuster extends Adjuster<RedMeiyanFilter> {
            @Override
            public void adjust(final int percentage) {
                // Adjusts smoothness only; the red colour texture chosen at creation stays as it
                // was.
                getFilter().setSmoothSize(range(percentage, 0.01f, 1.0f));
            }
        }
        private class PinkMeiYanAdjuster extends Adjuster<PinkMeiyanFilter> {
            @Override
            public void adjust(final int percentage) {
                // Adjusts smoothness only; the pink texture set at creation stays.
                getFilter().setSmoothSize(range(percentage, 0.01f, 1.0f));
            }
        }
        private class WhiteMeiYanAdjuster extends Adjuster<WhiteMeiyanFilter> {
            @Override
            public void adjust(final int percentage) {
                // Same mapping as MeiyanAdjuster for the same filter class; initAdajuster chooses
                // MeiyanAdjuster for WhiteMeiyanFilter.
                getFilter().setSmoothSize(range(percentage, 0.01f, 1.0f));
            }
        }
        private class OriginMeiYanAdjuster extends Adjuster<OriginMeiYanFilter> {
            @Override
            public void adjust(final int percentage) {
                // Smoothness from 0.01 to 1.0; before the first adjust call the filter keeps the
                // defaults from its constructor, since its factory sets nothing.
                getFilter().setSmoothSize(range(percentage, 0.01f, 1.0f));
            }
        }
        private class SoftLightMeiYanAdjuster extends Adjuster<SoftLightMeiyanFilter> {
            @Override
            public void adjust(final int percentage) {
                // Same 0.01–1.0 smoothness range for the soft-light filter, whose factory started
                // it at 0.8.
                getFilter().setSmoothSize(range(percentage, 0.01f, 1.0f));
            }
        }
    }

}
