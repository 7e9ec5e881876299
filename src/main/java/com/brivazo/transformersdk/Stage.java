/*
 * Shows one image as a GPU-filtered view and hosts sticker and tag child views (Spirit subclasses)
 * on top of it. build reads the image size on a worker thread, then on the main thread sizes the
 * view, loads the scaled bitmap, applies the filter and recreates children from a StageData; if
 * the view is not yet attached, this waits until onAttachedToWindow. The same StageData is updated
 * by the add, detach and filter methods and refilled from the live children by saveStage. The save
 * methods block their calling thread on a Semaphore while posted main-thread runnables draw the
 * view into bitmaps; they then composite and write JPEG files, so they must not be called on the
 * main thread.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixronex.image.ImageRequestUtils;
import com.brivazo.mgimagesdk.R;
import com.brivazo.transformersdk.data.EditedImageData;
import com.brivazo.transformersdk.data.LightlyTagData;
import com.brivazo.transformersdk.data.StickerData;
import com.brivazo.transformersdk.data.TagData;
import com.brivazo.transformersdk.util.GPUImageFilterUtil;
import com.brivazo.transformersdk.util.ImageOperatorInternal;
import com.brivazo.utils.MGVegetaGlass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 每个Stage代表要编辑的一张图像。要为其添加贴纸、标签，
 * 还有滤镜来进行编辑，Stage是所有这些元素的舞台。
 */
public class Stage extends GPUImageView {

    /**
     * Filter strength is a percentage; adjustFilter rejects values outside 0..100, and 70 is the
     * strength a newly chosen filter starts at and the StageData default.
     */
    public static final int FILTER_ADJUST_INITIAL_VALUE = 70;
    public static final int FILTER_ADJUST_MAX_VALUE = 100;
    public static final int FILTER_ADJUST_MIN_VALUE = 0;

    /**
     * Applied to the canvas in every dispatchDraw, so all children are drawn with antialiasing and
     * bitmap filtering.
     */
    private PaintFlagsDrawFilter mAntiAlasFilter; // 抗锯齿滤镜

    /**
     * 保存时是否跳过标签（Tag、LightlyTag）的绘制
     */
    private boolean[] mDrawWithoutTagFlag = new boolean[]{false};

    // 在SDK使用环境中，默认是可以编辑的，除非被外部强制调用了 disableEdit 方法
    private boolean mTagsEditable = true;
    /**
     * Passed to each Sticker when it is attached, and flipped by enableStickersEdit and
     * disableStickersEdit.
     */
    private boolean mStickerEditable = true;
    private GPUImage.ScaleType mScaleType = GPUImage.ScaleType.CENTER_INSIDE;

    /**
     * Set from ViewConfiguration each time a Stage is initialised; the minimum finger movement, in
     * pixels, that cancels a tap.
     */
    private static int TOUCH_SLOP;
    /**
     * These hold a possible tap between ACTION_DOWN and ACTION_UP; the down position is what gets
     * reported on click.
     */
    private boolean mPerformClick;
    private int mDownX, mDownY;

    /**
     * The single child currently in edit state; onEdit swaps it, and it is cleared when that child
     * is detached or has editing disabled.
     */
    private Spirit mSpiritInEdit;
    private OnStageClickListener mOnStageClickListener;
    private OnStageEditListener mOnStageEditListener;
    private OnSpiritEditListener mOnSpiritEditListener;
    /**
     * Created by buildFilter for every filter id other than -1; adjustFilter does nothing to the
     * image while this is null.
     */
    private GPUImageFilterUtil.FilterAdjuster mAdjuster;
    /**
     * 当前状态信息的保存,同时在 {@linkplain #build(StageData, OnBuildListener)} 方法中用来
     * 传入必要的参数，所以对目前 Stage 的状态的要求依赖此参数是否被正确的维护
     */
    private StageData mStateData;

    /**
     * The Stage's measured size, captured the first time calculateBoundary runs and reused
     * afterwards, because onMeasure later shrinks the view to the image size.
     */
    private int mOriginWidth, mOriginHeight;

    /**
     * Null until a build succeeds; onMeasure and onAttachedToWindow both check it.
     */
    protected Bitmap mBitmap; // 当前 Stage 的真实底图

    /**
     * While true, onStageEdited stays silent, so rebuilding children from data does not report
     * user edits.
     */
    private boolean mIsBuilding; // 是否开始了 build
    /**
     * Decides whether build runs at once or is deferred to onAttachedToWindow.
     */
    private boolean mIsAttached; // 是否已经绑定到 Window

    /**
     * Scaled image size with origin 0,0; it sets the measured size and turns tap positions into
     * percentages.
     */
    private Rect mBoundary; // 图像边界信息

    public Stage(Context context) {
        this(context, null);
    }

    public Stage(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.Stage);
            a.recycle();
        }
        init(context);
    }

    private void init(Context context) {
        // Goes through the overridden setScaleType so mScaleType matches what the GPU view uses.
        setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // A clickable view consumes ACTION_DOWN in View.onTouchEvent, so the following MOVE and UP
        // events reach this Stage.
        setClickable(true);
        // Lets children draw outside their own bounds.
        setClipChildren(false);
        // 打开抗锯齿
        mAntiAlasFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        TOUCH_SLOP = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();
        mBoundary = new Rect();
        // 创建一个初始的 StageData
        mStateData = new StageData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once a bitmap is loaded, the view is sized exactly to mBoundary whatever the parent
        // offers; before that, normal measuring gives the size that calculateBoundary records.
        if (mBitmap != null) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    mBoundary.width(), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    mBoundary.height(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(mAntiAlasFilter);
        super.dispatchDraw(canvas);
    }

    /**
     * While the flag is set, Tag and LightlyTag children are skipped and every other child draws
     * normally; saveSync uses this to capture an image without tags.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return (!mDrawWithoutTagFlag[0]
                || (!(child instanceof Tag) && !(child instanceof LightlyTag)))
                && super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Also clears mSpiritInEdit when it points at one of these children, so it no longer refers to
     * a spirit that cannot be edited.
     */
    public void disableTagsEdit() {
        mTagsEditable = false;
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof LightlyTag || child instanceof Tag) {
                ((Spirit) child).disableEdit();
                if (mSpiritInEdit == child) {
                    mSpiritInEdit = null;
                }
            }
        }
    }

    public void disableStickersEdit() {
        mStickerEditable = false;
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof Sticker) {
                ((Spirit) child).disableEdit();
                if (mSpiritInEdit == child) {
                    mSpiritInEdit = null;
                }
            }
        }
    }

    /**
     * Only the flag and each child change; no spirit is put back into edit state.
     */
    public void enableTagsEdit() {
        mTagsEditable = true;
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof LightlyTag || child instanceof Tag) {
                ((Spirit) child).enableEdit();
            }
        }
    }

    public void enableStickersEdit() {
        mStickerEditable = true;
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof Sticker) {
                ((Spirit) child).enableEdit();
            }
        }
    }

    /**
     * Copies paths, filter, strength and the three lists into a new StageData; null data does
     * nothing and never calls the listener.
     */
    public void build(final EditedImageData data, OnBuildListener listener) {
        if (data != null) {
            StageData stageData = new StageData();
            stageData.original = data.imagePathOriginal;
            stageData.mixedWithoutTags = data.imagePathUpload;
            stageData.mixedWhole = data.imagePathEdited;
            stageData.filterID = data.filterID;
            stageData.adjust = data.adjust;
            stageData.setStickers(data.getStickerList());
            stageData.setTags(data.getTagList());
            stageData.setLightlyTags(data.getLightlyTagList());
            build(stageData, listener);
        }
    }

    /**
     * 按 StageData 构建 Stage，未绑定到 Window 时延迟到 {@link #onAttachedToWindow()} 中执行
     *
     * @param stageData
     * @param listener
     */
    public void build(final StageData stageData, final OnBuildListener listener) {
        // A null StageData becomes an empty one, whose empty original path makes buildInternal
        // return without calling the listener.
        final StageData data = stageData != null ? stageData : new StageData();
        // Before attachment only the latest request is kept: a second call replaces the first, and
        // onDetachedFromWindow discards it.
        if (!mIsAttached) {
            mBuildRunnable = new Runnable() {

                @Override
                public void run() {
                    buildInternal(data, listener);
                }
            };

        } else {
            buildInternal(data, listener);
        }
    }

    /**
     * 保存一个 runnable 在 {@link #onAttachedToWindow()}
     * 之前如果调了 {@link #build(StageData, OnBuildListener)}方法，
     * 会进入到 Runnable 等待 {@link #onAttachedToWindow()}
     * 中确实被 build
     */
    private Runnable mBuildRunnable = null;
    /**
     * Static and bound to the main looper, so every Stage uses it to move results from worker
     * threads back to the UI.
     */
    private static final Handler mHandler = new Handler(
            Looper.getMainLooper());

    private void buildInternal(final StageData data, final OnBuildListener listener) {
        final String path = data.original;
        // An empty path returns before any state changes and without a listener callback.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mIsBuilding = true;
        // resetStage runs before mStateData is replaced because detaching each old child removes
        // its entry from the current state lists; run afterwards, it would strip entries from the
        // incoming data.
        resetStage();
        mStateData = data;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 1.先获取图片原始尺寸
                final int[] dimen = new int[2];
                // Fills dimen with width and height; a value of 0 or less is treated as failure
                // below.
                ImageOperatorInternal.getImageDimension(path, dimen);
                final int oW = dimen[0];
                final int oH = dimen[1];

                // 2.失败则回调 onBuildFaild
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (oW > 0 && oH > 0) {// 成功

                            // 3.计算缩放后的尺寸
                            mBoundary = calculateBoundary(oW, oH);
                            int rW = mBoundary.width();
                            int rH = mBoundary.height();

                            // 4.按照计算后的尺寸大小来获取缩放好的图片
                            Bitmap bitmap = ImageOperatorInternal
                                    .getDiskBitmapSync(path, rW, rH);
                            // 5.进行一系列的 UI 操作
                            effectAfterBitmapFetched(bitmap);
                            // Each item is already in mStateData's lists, so the contains checks
                            // in the add methods keep them from being added twice; sticker and tag
                            // bitmaps load asynchronously, so those views can appear after
                            // onBuildSuccess.
                            buildStickers(mStateData.getStickers());
                            buildTags(mStateData.getTags());
                            buildLightlyTags(mStateData.getLightlyTags());
                            // Each add ended with onEdit, leaving the last child in edit state;
                            // this clears that state.
                            clearSpiritEditState();
                            if (listener != null) {
                                listener.onBuildSuccess();
                            }
                            // mIsBuilding is reset on both paths, so edit notifications resume
                            // after either result.
                            mIsBuilding = false;
                        } else {
                            if (listener != null) {
                                listener.onBuildFaild();
                            }
                            mIsBuilding = false;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 重置当前的Stage，一旦调用此方法，当前Stage必须被重构（通过调用<code>build</code>）
     */
    private void resetStage() {
        // With mBitmap null, onMeasure falls back to the parent's measure specs.
        mBitmap = null;
        mSpiritInEdit = null;
        clearAllSpirit();
    }

    /**
     * mBitmap is set before requestLayout so the next onMeasure uses the new boundary;
     * super.setImage is used because this class's setImage throws.
     */
    private void effectAfterBitmapFetched(Bitmap bitmap) {
        // Stage 透过父容器颜色
        setBackgroundColor(Color.TRANSPARENT);
        // 设置底图，重新布局
        mBitmap = bitmap;
        requestLayout();
        // 展示图片
        super.setImage(mBitmap);
        // 强制立即刷新
        requestRender();
        // 构造滤镜并调整
        buildFilter(mStateData.filterID, mStateData.adjust);
    }

    /**
     * 通过原始宽高得到反映实际图像宽高的 boundary
     *
     * @param oW 原始图像宽度
     * @param oH 原始图像高度
     * @return 实际图像的宽高 boundary
     */
    protected Rect calculateBoundary(int oW, int oH) {
        // 首次计算时记录 Stage 的测量宽高
        if (mOriginWidth == 0 || mOriginHeight == 0) {
            // If the Stage has not been measured yet, both values stay 0 and are read again on the
            // next call, while this call yields a 0x0 boundary.
            mOriginWidth = getMeasuredWidth();
            mOriginHeight = getMeasuredHeight();
        }

        // ScaleType的作用：
        // 根据 Stage 的宽高和实际 Bitmap 的宽高比例，
        // 决定如何缩放图片
        float ratio;
        // CENTER_INSIDE takes the smaller ratio so the whole image fits; any other type takes the
        // larger one and fills the view, overflowing one axis: 1080x1440 with 4000x3000 gives
        // 0.48, so 1920x1440.
        if (mScaleType == GPUImage.ScaleType.CENTER_INSIDE) {
            ratio = Math.min((float) mOriginHeight / oH, (float) mOriginWidth
                    / oW);
        } else {
            ratio = Math.max((float) mOriginHeight / oH, (float) mOriginWidth
                    / oW);
        }

        // 得到实际的图片宽高
        int rH = (int) (oH * ratio);
        // Casting truncates toward zero before the even rounding below.
        int rW = (int) (oW * ratio);

        // 宽高取偶数
        rH = rH % 2 == 0 ? rH : rH - 1;
        // An odd size drops by one, for example 1081 becomes 1080, while 810 stays 810.
        rW = rW % 2 == 0 ? rW : rW - 1;

        return new Rect(0, 0, rW, rH);
    }

    /**
     * Id -1 installs the no-op filter and leaves mAdjuster untouched; any other id is used as an
     * index into FilterType.values(), so an out-of-range id throws ArrayIndexOutOfBoundsException.
     */
    private void buildFilter(int filterID, int adjustValue) {
        if (filterID == -1) {
            GPUImageFilter filter = GPUImageFilterUtil
                    .createNoneFilter(getContext());
            super.setFilter(filter);
        } else {
            // Reports the chosen filter id through MGVegetaGlass before the filter is built.
            MGVegetaGlass.instance().event("07012", "id",
                    String.valueOf(filterID));

            GPUImageFilter filter = GPUImageFilterUtil.createFilterForType(
                    getContext(), GPUImageFilterUtil.FilterType.values()[filterID]);
            // A fresh adjuster is bound to each new filter, so adjustments always target the
            // filter currently shown.
            mAdjuster = new GPUImageFilterUtil.FilterAdjuster();
            mAdjuster.setFilter(filter);
            super.setFilter(filter);

            // 按传入值调整滤镜强度
            adjustFilter(adjustValue);
            mAdjuster.canAdjust();
        }
    }

    /**
     * The range check runs first and throws even when there is no adjuster; a valid value is
     * stored in the state, applied, reported and rendered, for example 70 gives 70 percent
     * strength.
     */
    public void adjustFilter(int percent) {
        if (percent < FILTER_ADJUST_MIN_VALUE
                || percent > FILTER_ADJUST_MAX_VALUE) {
            throw new IllegalArgumentException(
                    "Percent must range from 0 to 100!");
        }
        if (mAdjuster != null) {
            mStateData.adjust = percent;
            mAdjuster.adjust(percent);
            onStageEdited();
            requestRender();
        }
    }

    /**
     * Every add, detach and adjustment goes through here; nothing is reported while a build is in
     * progress.
     */
    void onStageEdited() {
        if (mOnStageEditListener != null && !mIsBuilding) {
            mOnStageEditListener.onStageEdit();
        }
    }

    public int getFilterAdjustValue() {
        return mStateData.adjust;
    }

    /**
     * -1 means no filter.
     */
    public int getFilterID() {
        return mStateData.filterID;
    }

    /**
     * 按数据重建贴纸
     *
     * @param stickers
     */
    private void buildStickers(List<StickerData> stickers) {
        // Null or empty lists do nothing.
        if (stickers != null && stickers.size() != 0) {
            for (StickerData s : stickers) {
                addSticker(s);
            }
        }
    }

    private void buildTags(List<TagData> tags) {
        if (tags != null && tags.size() != 0) {
            for (TagData s : tags) {
                addTag(s);
            }
        }
    }

    private void buildLightlyTags(List<LightlyTagData> lightlyTags) {
        if (lightlyTags != null && lightlyTags.size() != 0) {
            for (LightlyTagData s : lightlyTags) {
                addLightlyTag(s);
            }
        }
    }

    /**
     * The data is stored in the state list before its bitmap loads; if decoding returns null, the
     * entry stays in the list with no child view.
     */
    public void addSticker(final StickerData stickerData) {
        if (stickerData == null) {
            return;
        }

        // final 变量申明
        final String path = stickerData.img;
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The list is created lazily; contains relies on StickerData equality to skip duplicates.
        if (mStateData.getStickers() == null) {
            List<StickerData> data = new ArrayList<>(1);
            data.add(stickerData);
            mStateData.setStickers(data);
        } else {
            if (!mStateData.getStickers().contains(stickerData)) {
                mStateData.getStickers().add(stickerData);
            }
        }

        // The full bitmap is decoded on a worker thread, and the view is created and attached on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageOperatorInternal.getDiskBitmapSync(path);
                if (bitmap != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The new sticker is attached with the current editability and then
                            // becomes the spirit in edit through onEdit.
                            Sticker s = Sticker.identifySticker(stickerData, getContext());
                            s.attach(Stage.this, bitmap, stickerData, mStickerEditable);
                            effectOnEditListener(OnSpiritEditListener.TYPE.ADD, s);
                            onEdit(s);
                        }
                    });
                }
            }
        }).start();

        // Fires at once, before the sticker view exists.
        onStageEdited();
    }

    public void addTag(final TagData tagData) {
        if (tagData == null) {
            return;
        }

        // final 外部变量申明
        final String path = tagData.img;
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (mStateData.getTags() == null) {
            List<TagData> data = new ArrayList<>(1);
            data.add(tagData);
            mStateData.setTags(data);
        } else {
            if (!mStateData.getTags().contains(tagData)) {
                mStateData.getTags().add(tagData);
            }
        }

        // ImageRequestUtils loads the bitmap and calls back; on failure the TagData stays in the
        // state list and no view is added.
        ImageRequestUtils.requestBitmap(getContext(), path, new ImageRequestUtils.OnRequestListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                Tag t = new Tag(getContext());
                t.attach(Stage.this, bitmap, tagData, mTagsEditable);
                effectOnEditListener(OnSpiritEditListener.TYPE.ADD, t);
                onEdit(t);
            }

            @Override
            public void onFailed() {

            }
        });

        onStageEdited();
    }

    /**
     * Needs no image, so the view is attached synchronously; it is not added to mStateData's
     * lists, which get light tags only from saveStage or build.
     */
    public void addLightlyTag(LightlyTagData lightlyTagData) {
        if (lightlyTagData != null) {
            LightlyTag t = new LightlyTag(getContext());
            t.attach(this, lightlyTagData, mTagsEditable);
            effectOnEditListener(OnSpiritEditListener.TYPE.ADD, t);
            onEdit(t);
            onStageEdited();
        }
    }

    @Override
    public void setScaleType(GPUImage.ScaleType scaleType) {
        // Stored for calculateBoundary, so a change only affects the size computed at the next
        // build.
        mScaleType = scaleType;
        super.setScaleType(scaleType);
    }

    /**
     * Takes every spirit out of edit state and clears mSpiritInEdit; a tap on the Stage triggers
     * this.
     */
    public void clearSpiritEditState() {
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof Spirit) {
                ((Spirit) child).changeEditState(false);
            }
        }
        mSpiritInEdit = null;
    }

    /**
     * Goes through detachSpiritFromStage, so each child also fires a DELETE event and leaves the
     * state lists.
     */
    private void clearAllSpirit() {
        int count = getChildCount();
        View child;
        // 倒序遍历，移除子 View 不影响后续下标
        for (int i = count - 1; i >= 0; i--) {
            // The loop runs backwards because each removal shifts the indexes of the children
            // after it.
            child = getChildAt(i);
            if (child instanceof Spirit) {
                detachSpiritFromStage((Spirit) child);
            }
        }
    }

    /**
     * Runs on the main thread, posted by the save methods before any capture, and puts every
     * spirit out of edit state and into its save mode.
     */
    private void startSave() {
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof Spirit) {
                ((Spirit) child).changeEditState(false);
                ((Spirit) child).startSave();
            }
        }
    }

    /**
     * Ends save mode and puts only mSpiritInEdit back into edit state.
     */
    private void endSave() {
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof Spirit) {
                if (child == mSpiritInEdit) {
                    ((Spirit) child).changeEditState(true);
                } else {
                    ((Spirit) child).changeEditState(false);
                }
                ((Spirit) child).endSave();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        mIsAttached = true;
        // An existing bitmap is set on the GPU view again because detaching may delete the GPU
        // image; otherwise any pending build is posted, and mBuildRunnable stays set.
        if (mBitmap != null) {
            super.setImage(mBitmap);
        } else {
            if (mBuildRunnable != null) {
                mHandler.post(mBuildRunnable);
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // mBitmap is kept, so reattaching restores the image without a rebuild.
        mIsAttached = false;
        mBuildRunnable = null;
        if (getGPUImage().canDeleteImage()) {
            getGPUImage().deleteImage();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Images enter only through build, which also computes the boundary and recreates the
     * children.
     */
    @Override
    public void setImage(Bitmap bitmap) {
        throw new RuntimeException("Unsupported operation! Please call build instead!");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With two or more pointers the Stage takes the gesture from its children.
        return ev.getPointerCount() <= 1 ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int iX = (int) (event.getX());
        int iY = (int) (event.getY());

        if (action == MotionEvent.ACTION_DOWN) { // 按下
            // 当正在编辑的Spirit是Sticker的时候，不做点击事件处理
            if (mSpiritInEdit != null && mSpiritInEdit instanceof Sticker) {
                mPerformClick = false;
            } else {
                mPerformClick = true;
            }
            clearSpiritEditState();

            mDownX = iX;
            mDownY = iY;

        } else if (action == MotionEvent.ACTION_MOVE) { // 移动
            // A click is cancelled once the finger moves at least TOUCH_SLOP on either axis.
            if (Math.abs(iX - mDownX) >= TOUCH_SLOP
                    || Math.abs(iY - mDownY) >= TOUCH_SLOP) {
                mPerformClick = false;
            }

        } else if (action == MotionEvent.ACTION_UP) {
            if (mPerformClick) {
                if (mOnStageClickListener != null) {
                    // Reports the down position as a percentage of the boundary: with a 1080x810
                    // boundary, a tap at (540, 405) gives (50, 50).
                    mOnStageClickListener.onStageClick(this,
                            (float) mDownX / mBoundary.width() * 100,
                            (float) mDownY / mBoundary.height() * 100);
                }
            }
            mDownY = mDownX = 0;
        }

        // The superclass still handles the event, so ordinary click handling and its return value
        // are kept.
        return super.onTouchEvent(event);
    }

    /**
     * @param spiritOnCurrentEdit 当前正在被编辑的 Spirit
     */
    void onEdit(Spirit spiritOnCurrentEdit) {
        if (mSpiritInEdit != null) {
            mSpiritInEdit.changeEditState(false);
        }
        mSpiritInEdit = spiritOnCurrentEdit;
    }

    /**
     * Only StickerData and TagData entries are removed from the state lists; then the view is
     * removed, a DELETE event fires, edit listeners are told and mSpiritInEdit is cleared if it
     * pointed at this spirit.
     */
    public void detachSpiritFromStage(Spirit spirit) {
        Object data = spirit.saveData();
        if (data instanceof StickerData) {
            if (mStateData.getStickers().contains(data)) {
                mStateData.getStickers().remove(data);
            }
        } else if (data instanceof TagData) {
            if (mStateData.getTags().contains(data)) {
                mStateData.getTags().remove(data);
            }
        }

        removeView(spirit);

        effectOnEditListener(OnSpiritEditListener.TYPE.DELETE, spirit);
        onStageEdited();

        if (mSpiritInEdit == spirit) {
            mSpiritInEdit = null;
        }
    }

    /**
     * Ids that match no view, or a view that is not a Spirit, are ignored.
     */
    public void detachSpiritFromStage(int spiritID) {
        View target = findViewById(spiritID);
        if (target != null && target instanceof Spirit) {
            detachSpiritFromStage((Spirit) target);
        }
    }

    private void effectOnEditListener(OnSpiritEditListener.TYPE type, Spirit spirit) {
        // Nothing is reported when no listener is set or either argument is null.
        if (type != null && spirit != null && mOnSpiritEditListener != null) {
            mOnSpiritEditListener.onSpiritEdit(type, spirit);
        }
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        // Filters must be chosen by id or FilterType so the state and adjuster stay in sync.
        throw new RuntimeException("Unsupported operation!");
    }

    /**
     * Stores the id and rebuilds the filter at strength 70, so a new filter always starts at the
     * initial strength.
     */
    public void setFilter(int filterID) {
        mStateData.filterID = filterID;
        buildFilter(filterID, FILTER_ADJUST_INITIAL_VALUE);
    }

    public void setFilter(GPUImageFilterUtil.FilterType type) {
        if (type != null) {
            // The ordinal is the same index that buildFilter uses in FilterType.values().
            int id = type.ordinal();
            setFilter(id);
        }
    }

    public boolean canAdjust() {
        // With no filter chosen this is false even if an adjuster remains from an earlier filter.
        if (mStateData.filterID == -1) {
            return false;
        }
        return mAdjuster != null && mAdjuster.canAdjust();
    }

    public Bitmap getShowedBitmap() {
        return mBitmap;
    }

    Rect getBoundary() {
        return mBoundary;
    }

    /**
     * 同步保存当前正在编辑的图片（全部贴饰和原图的合图）
     *
     * @param storePath 图片路径
     * @return 保存的图片全路径名
     * @throws InterruptedException
     */
    public String saveAllSync(String storePath) throws InterruptedException {
        // The base image comes from saveToBitmapSync at the Stage's measured size; the children
        // are drawn over it afterwards.
        Bitmap bitmap = saveToBitmapSync(getMeasuredWidth(), getMeasuredHeight());

        final Bitmap[] tempArray = new Bitmap[1];
        // Starts with no permits, so each acquire waits for the release from the runnable just
        // posted, keeping this thread in step with the main thread.
        final Semaphore waiter = new Semaphore(0);
        Canvas mCanvas = new Canvas(bitmap);

        post(new Runnable() {
            @Override
            public void run() {
                startSave();
                waiter.release();
            }
        });

        waiter.acquire();

        // Draws the whole Stage, children included, into a new bitmap on the main thread.
        post(new SaveStageRunnable(this, new OnSaveListener() {
            @Override
            public void onStageSaved(Bitmap afterDraw) {
                tempArray[0] = afterDraw;
                waiter.release();
            }
        }));

        waiter.acquire();

        Bitmap stageWithAllSpirits = tempArray[0];

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_OVER puts the captured children over the base image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        Matrix matrix = new Matrix();
        mCanvas.drawBitmap(stageWithAllSpirits, matrix, paint);

        // The file name is the current time in milliseconds plus a suffix.
        String savedPath = ImageOperatorInternal.save(System.currentTimeMillis() + "_all_for_tag",
                bitmap, storePath, Bitmap.CompressFormat.JPEG);

        // 回收图片
        stageWithAllSpirits.recycle();
        bitmap.recycle();

        // Posted without waiting, so edit state may come back after this method returns.
        post(new Runnable() {
            @Override
            public void run() {
                endSave();
            }
        });

        return savedPath;
    }

    /**
     * 同步保存当前Stage（所有贴饰和原图的合图），和当前Stage（不带标签和原图的合图）
     *
     * @param storePath 图片存储根目录
     * @return 长度为2的数组，第一个元素为原图和不带标签的合图，第二个为原图和全部贴饰的合图，
     * 相应路径已经被作为参数保存在StageData中
     * @throws InterruptedException
     */
    public String[] saveSync(String storePath) throws InterruptedException {
        // One time prefix for both files, so the pair can be matched by name.
        String preValue = String.valueOf(System.currentTimeMillis());
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        Matrix matrix = new Matrix();

        final Bitmap[] tempArray = new Bitmap[1];
        final Semaphore waiter = new Semaphore(0);

        // 1. 先把贴子保存好
        post(new Runnable() {
            @Override
            public void run() {
                startSave();
                waiter.release();
            }
        });
        waiter.acquire();

        // Set on this thread before the capture is posted; drawChild then skips tags during that
        // draw, and the callback resets it.
        mDrawWithoutTagFlag[0] = true;
        post(new SaveStageRunnable(this, new OnSaveListener() {

            @Override
            public void onStageSaved(Bitmap afterDraw) {
                mDrawWithoutTagFlag[0] = false;
                tempArray[0] = afterDraw;
                waiter.release();
            }
        }));
        waiter.acquire();

        // 不带彩色标签的贴子图
        final Bitmap tmpStageWithOutTags = tempArray[0];

        // 2. 重绘图与不带标签的合

        // 注意，此处的Bitmap合成用到Stage的 width 和 height，同时也是裁剪图片的宽高
        Bitmap bitmapMixed = saveToBitmapSync(getMeasuredWidth(),
                getMeasuredHeight());

        // The capture without tags is drawn first and saved, giving the file that holds the image
        // and stickers only.
        Canvas mCanvas = new Canvas(bitmapMixed);
        mCanvas.drawBitmap(tmpStageWithOutTags, matrix, mPaint);

        String pathForWithoutTag = ImageOperatorInternal.save(preValue
                        + "_mixed_without_tags", bitmapMixed, storePath,
                Bitmap.CompressFormat.JPEG);
        // 回收图片
        tmpStageWithOutTags.recycle();
        mStateData.mixedWithoutTags = pathForWithoutTag;

        // The second capture includes every child; drawing it over the same canvas adds the tags
        // on top of the saved composite.
        post(new SaveStageRunnable(this, new OnSaveListener() {

            @Override
            public void onStageSaved(Bitmap afterDraw) {
                tempArray[0] = afterDraw;
                waiter.release();
            }
        }));
        waiter.acquire();

        // 带彩色标签的，即全部贴饰的贴子合图
        Bitmap tmpStageWithAllTags = tempArray[0];

        // 3. 将以上合图结合到 bitmapMixed
        mCanvas.drawBitmap(tmpStageWithAllTags, matrix, mPaint);
        String pathForWithTag = ImageOperatorInternal.save(preValue
                        + "_mixed_all", bitmapMixed, storePath,
                Bitmap.CompressFormat.JPEG);
        // 回收图片
        tmpStageWithAllTags.recycle();
        // Both paths are stored in the state, so a later saveStage or build sees them.
        mStateData.mixedWhole = pathForWithTag;

        // 4. 回收图片
        bitmapMixed.recycle();

        // 5. 恢复编辑状态
        post(new Runnable() {
            @Override
            public void run() {
                endSave();
            }
        });

        return new String[]{pathForWithoutTag, pathForWithTag};
    }

    /**
     * @return 当前 Stage 上的状态信息
     */
    public StageData saveStage() {
        List<StickerData> stickers = null;
        List<TagData> tags = null;
        List<LightlyTagData> lightlyTags = null;
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);

            if (child instanceof Sticker) {
                if (stickers == null) {
                    stickers = new ArrayList<>();
                }

                // 注意此处的类型转换
                StickerData s = (StickerData) ((Sticker) child).saveData();
                stickers.add(s);

            } else if (child instanceof Tag) {
                if (tags == null) {
                    tags = new ArrayList<>();
                }

                // 注意此处的类型转换
                TagData t = (TagData) ((Tag) child).saveData();
                tags.add(t);

            } else if (child instanceof LightlyTag) {
                if (lightlyTags == null) {
                    lightlyTags = new ArrayList<>();
                }

                LightlyTagData t = (LightlyTagData) ((LightlyTag) child).saveData();
                lightlyTags.add(t);
            }
        }

        mStateData.setStickers(stickers);
        mStateData.setTags(tags);
        mStateData.setLightlyTags(lightlyTags);

        return mStateData;
    }

    public void clearAllStickers() {
        int count = getChildCount();
        View child;
        // The loop runs backwards because detaching removes views and shifts later indexes.
        for (int i = count - 1; i >= 0; i--) {
            child = getChildAt(i);
            if (child instanceof Sticker) {
                detachSpiritFromStage((Sticker) child);
            }
        }
    }

    public void clearAllTags() {
        int count = getChildCount();
        View child;
        for (int i = count - 1; i >= 0; i--) {
            child = getChildAt(i);
            if (child instanceof Tag) {
                detachSpiritFromStage((Tag) child);
            }
        }
    }

    public void clearAllLightlyTags() {
        int count = getChildCount();
        View child;
        for (int i = count - 1; i >= 0; i--) {
            child = getChildAt(i);
            if (child instanceof LightlyTag) {
                detachSpiritFromStage((LightlyTag) child);
            }
        }
    }

    /**
     * Stage 的状态数据
     */
    public static class StageData implements Parcelable {
        public int filterID;
        public int adjust = FILTER_ADJUST_INITIAL_VALUE;
        public int editIndex;

        public String original = "";
        public String mixedWithoutTags = "";
        public String mixedWhole = "";

        private List<StickerData> stickers;
        private List<TagData> tags;
        private List<LightlyTagData> lightlyTags;

        public StageData() {
        }

        /**
         * The lists are created empty before reading, so an unparcelled instance never has null
         * lists, even if null was written.
         */
        private StageData(Parcel in) {
            filterID = in.readInt();
            adjust = in.readInt();
            editIndex = in.readInt();
            original = in.readString();
            mixedWithoutTags = in.readString();
            mixedWhole = in.readString();

            stickers = new ArrayList<StickerData>();
            in.readList(stickers, StickerData.class.getClassLoader());

            tags = new ArrayList<TagData>();
            in.readList(tags, TagData.class.getClassLoader());

            lightlyTags = new ArrayList<LightlyTagData>();
            in.readList(lightlyTags, LightlyTagData.class.getClassLoader());
        }

        public List<StickerData> getStickers() {
            return stickers;
        }

        public List<TagData> getTags() {
            return tags;
        }

        public List<LightlyTagData> getLightlyTags() {
            return lightlyTags;
        }

        public void setStickers(List<StickerData> stickers) {
            this.stickers = stickers;
        }

        public void setTags(List<TagData> tags) {
            this.tags = tags;
        }

        public void setLightlyTags(List<LightlyTagData> lightlyTags) {
            this.lightlyTags = lightlyTags;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(filterID);
            dest.writeInt(adjust);
            dest.writeInt(editIndex);
            dest.writeString(original);
            dest.writeString(mixedWithoutTags);
            dest.writeString(mixedWhole);

            dest.writeList(stickers);
            dest.writeList(tags);
            dest.writeList(lightlyTags);
        }

        public static final Creator<StageData> CREATOR = new Creator<StageData>() {

            @Override
            public StageData createFromParcel(Parcel source) {
                return new StageData(source);
            }

            @Override
            public StageData[] newArray(int size) {
                return new StageData[size];
            }
        };

    }

    private interface OnSaveListener {
        void onStageSaved(Bitmap afterDraw);
    }

    /**
     * Must run on the main thread; it draws the Stage at its measured size into a new ARGB_8888
     * bitmap and passes ownership to the listener, whose caller recycles it.
     */
    private static class SaveStageRunnable implements Runnable {

        OnSaveListener listener;

        Stage stage;

        public SaveStageRunnable(Stage s, OnSaveListener l) {
            listener = l;
            stage = s;
        }

        @Override
        public void run() {
            int width = stage.getMeasuredWidth();
            int height = stage.getMeasuredHeight();
            // Bitmap.createBitmap throws if the Stage has a zero measured width or height.
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            stage.draw(c);
            if (listener != null) {
                listener.onStageSaved(b);
            }
        }
    }

    public interface OnBuildListener {
        void onBuildSuccess();

        void onBuildFaild();
    }

    public void setOnStageClickListener(OnStageClickListener l) {
        mOnStageClickListener = l;
    }

    public void setOnSpiritEditListener(OnSpiritEditListener l) {
        mOnSpiritEditListener = l;
    }

    public void setOnStageEditListener(OnStageEditListener l) {
        mOnStageEditListener = l;
    }

    public interface OnStageClickListener {
        /**
         * percentX and percentY run from 0 to 100 across the boundary width and height.
         */
        void onStageClick(Stage stage, float percentX, float percentY);
    }

    public interface OnSpiritEditListener {
        enum TYPE {
            ADD, DELETE;
        }

        void onSpiritEdit(TYPE type, Spirit spirit);
    }

    public interface OnStageEditListener {
        void onStageEdit();
    }
}
