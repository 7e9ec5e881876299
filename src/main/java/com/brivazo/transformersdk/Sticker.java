/*
 * Shows a bitmap on a Stage with an edit border, a close button on the image's top-left corner and
 * a transform button on its bottom-right, and handles dragging, scaling, rotating and closing by
 * touch. attach must run first: it sizes the image from the container, lays out hit rectangles and
 * scale limits, then replays saved state through dragBy, scaleTo and rotateTo. A touch picks one
 * operation on ACTION_DOWN and applies it on each ACTION_MOVE. Rotation is drawn by rotating the
 * canvas, while rotateTo resizes the view and moves the hit rectangles to the rotated corners.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivazo.mgimagesdk.R;
import com.brivazo.transformersdk.data.StickerData;
import com.brivazo.transformersdk.util.StickerUtil;

/**
 * 基础贴纸类,可以选择直接加入舞台对象中
 */
public class Sticker extends Spirit {
    /**
     * Button side in dip; init converts it to pixels, and that pixel value is also the margin
     * added around the image so half a button can overhang each image edge.
     */
    private static final int DEFAULT_BUTTON_WIDTH = 28;
    /**
     * the initial sticker width is 1/3 of the container width
     */
    private static final int STICKER_SCALE = 3;
    private static int DEFAULT_EDIT_BORDER_WIDTH = 2;
    private static int DEFAULT_EDIT_BORDER_COLOR = Color.parseColor("#ccffffff");

    private OPERATION mOperation;
    private StickerData mStickerData;
    private View mStickerInternal;

    //相关控制按钮的等都是自己来处理的
    private RectF mSelfBoundaryRect;//原始的点组成的矩形
    /**
     * Draw rects for the two buttons, created on the first edit-mode draw and reused on every
     * later draw.
     */
    private Rect mCloseDrawRect;
    private Rect mTransformDrawRect;
    /**
     * Hit rects are in the view's own touch coordinates, each a button-sized square centered on an
     * image corner as rotateTo last placed it; checkIfInImageBoundary reads their four centers as
     * the rotated image outline.
     */
    private RectF mCloseButtonHitRect;
    private RectF mTransformButtonHitRect;
    private RectF mImageTopRightRect;//变换后的右上角的边界
    private RectF mImageBottomLeftRect;//变换后的左下角的边界

    //相关操作控制按钮
    private Drawable mCloseBackground;
    private Drawable mTransformBackground;
    private int mButtonWidth;
    private int mBorderWidth;

    //缩放比例
    private float mScale = 1f;
    private float mRotateDegree;//旋转的角度
    private float mRotateDirectionOffset;

    //scale计算参考
    private float mInitialScaleLength;
    private int mImageInitialWidth, mImageInitialHeight;
    private float mScaleRatioMin, mScaleRatioMax;

    //position计算参考
    private int mInitialTranslateX, mInitialTranslateY;

    //矩阵属性,操作相关
    private Paint mEditBorderPaint;
    private Matrix mTransformHelper;

    public Sticker(Context context) {
        this(context, null, 0);
    }

    public Sticker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Sticker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        //按钮相关
        mTransformHelper = new Matrix();
        this.mButtonWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BUTTON_WIDTH,
                        getResources().getDisplayMetrics());
        //编辑边框相关绘制工具
        this.mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_EDIT_BORDER_WIDTH, getResources().getDisplayMetrics());
        mEditBorderPaint = new Paint();
        mEditBorderPaint.setAntiAlias(true);
        mEditBorderPaint.setStyle(Paint.Style.STROKE);
        mEditBorderPaint.setStrokeWidth(mBorderWidth);
        mEditBorderPaint.setColor(DEFAULT_EDIT_BORDER_COLOR);

        //初始化默认按钮
        if (attrs == null) {
            setTransformBackground(R.drawable.transform_btn_bg);
            setCloseBackground(R.drawable.close_btn_bg);
        } else {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.Sticker);
            mTransformBackground = styledAttrs
                    .getDrawable(R.styleable.Sticker_sticker_transform_background);
            if (mTransformBackground == null) {
                setTransformBackground(R.drawable.transform_btn_bg);
            }
            mCloseBackground = styledAttrs.getDrawable(R.styleable.Sticker_sticker_close_background);
            if (mCloseBackground == null) {
                setCloseBackground(R.drawable.close_btn_bg);
            }
            styledAttrs.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        //考虑到存在有滑动的操作,就不可以直接和中心点进行旋转
        canvas.rotate(mRotateDegree, lp.width >> 1, lp.height >> 1);
        super.dispatchDraw(canvas);
        // Needs mStickerInternal, so edit-mode drawing is only valid after attach has built the
        // content.
        if (mInEdit) {
            int l = mStickerInternal.getLeft();
            int t = mStickerInternal.getTop();
            int r = mStickerInternal.getRight();
            int b = mStickerInternal.getBottom();
            canvas.drawRect(l, t, r, b, mEditBorderPaint);
            //绘制关闭按钮
            if (mCloseDrawRect == null) {
                mCloseDrawRect = new Rect();
            }
            // Both buttons are centered on image corners, half over the image and half in the
            // margin attach added around it.
            mCloseDrawRect.left = l - mButtonWidth / 2;
            mCloseDrawRect.top = t - mButtonWidth / 2;
            mCloseDrawRect.right = mButtonWidth / 2 + l;
            mCloseDrawRect.bottom = mButtonWidth / 2 + t;
            mCloseBackground.setBounds(mCloseDrawRect);
            mCloseBackground.draw(canvas);
            //绘制旋转按钮
            if (mTransformDrawRect == null) {
                mTransformDrawRect = new Rect();
            }
            mTransformDrawRect.left = r - mButtonWidth / 2;
            mTransformDrawRect.top = b - mButtonWidth / 2;
            mTransformDrawRect.right = mButtonWidth / 2 + r;
            mTransformDrawRect.bottom = mButtonWidth / 2 + b;
            mTransformBackground.setBounds(mTransformDrawRect);
            mTransformBackground.draw(canvas);
        }
    }

    // prepared work of sticker
    void attach(Stage stage, Bitmap bitmap, StickerData stickerData, boolean shouldEdit) {
        // Either missing input leaves the sticker unconfigured and not added to any stage.
        if (bitmap == null) {
            Log.w("Sticker.java", "Empty sticker bitmap, quick return!");
            return;
        }
        if (stage == null) {
            Log.w("Sticker.java", "Empty stage view, quick return!");
            return;
        }
        if (shouldEdit) {
            enableEdit();
        } else {
            disableEdit();
        }
        // Set directly instead of through changeEditState, so attaching neither notifies the stage
        // nor brings the view to front.
        mInEdit = shouldEdit;
        mStickerData = stickerData;
        // Must be stored before calcStickerSize, which reads the container size.
        mContainerBoundary = stage.getBoundary();
        this.mStage = stage;
        int stickerExtraSpace = mButtonWidth;
        //初始sticker的大小见calcStickerSize
        Point stickSize = calcStickerSize(bitmap);
        int stickerWidth = stickSize.x;
        int stickerHeight = stickSize.y;
        int[] bounds = new int[]{stickerWidth, stickerHeight};
        mStickerInternal = buildContentView(bitmap, bounds);
        mImageInitialWidth = stickerWidth;
        mImageInitialHeight = stickerHeight;
        mInitialScaleLength = (float) Math
                .sqrt(stickerWidth * stickerWidth + stickerHeight * stickerHeight);
        addView(mStickerInternal);
        // Example: a 300x200 image with 56px buttons gives a 356x256 view, leaving 28px around the
        // image for the overhanging buttons.
        stickerWidth += stickerExtraSpace;
        stickerHeight += stickerExtraSpace;
        //这里要考虑到按钮等添加上去
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(stickerWidth, stickerHeight);
        flp.gravity = Gravity.CENTER;
        setLayoutParams(flp);
        stage.addView(this);

        //初始化各个点的位置
        mCloseButtonHitRect = new RectF(0, 0, mButtonWidth, mButtonWidth);
        mTransformButtonHitRect = new RectF(stickerWidth - mButtonWidth, stickerHeight
                - mButtonWidth, stickerWidth, stickerHeight);
        // The other two corners take x from one button rect and y from the other, e.g. top-right
        // at (300,0)-(356,56).
        mImageTopRightRect = new RectF(mTransformButtonHitRect.left, mCloseButtonHitRect.top,
                mTransformButtonHitRect.right, mCloseButtonHitRect.bottom);
        mImageBottomLeftRect = new RectF(mCloseButtonHitRect.left, mTransformButtonHitRect.top,
                mCloseButtonHitRect.right, mTransformButtonHitRect.bottom);
        //计算最小和最大缩放比例
        mScaleRatioMin = StickerUtil.getMinScale(mButtonWidth, mButtonWidth, mButtonWidth,
                mButtonWidth, stickerWidth, stickerHeight);
        mScaleRatioMax = StickerUtil
                .getMaxScale(stickerWidth, stickerHeight, mContainerBoundary.width(),
                        mContainerBoundary.height());
        //初始位置为容器中心
        mInitialTranslateX = mContainerBoundary.width() >> 1;
        mInitialTranslateY = mContainerBoundary.height() >> 1;
        //中心点到变换按钮中心的距离,作为缩放的参考长度
        mInitialScaleLength = StickerUtil
                .getDistanceBetweenTwoPoints(stickerWidth >> 1, stickerHeight >> 1, stickerWidth
                        - (mButtonWidth >> 1), stickerHeight - (mButtonWidth >> 1));
        //以图片的最长边构成自身边界,用于计算旋转后的大小
        int boundaryLength = Math.max(mImageInitialWidth, mImageInitialHeight);
        mSelfBoundaryRect = new RectF(0, 0, boundaryLength, boundaryLength);
        //旋转方向的初始偏移角度
        mRotateDirectionOffset = StickerUtil.getDegree(new float[]{stickerWidth, stickerHeight},
                new float[]{stickerWidth, stickerHeight / 2}, stickerWidth / 2, stickerHeight / 2);
        //恢复保存的位置、缩放和旋转
        int translateX = (int) (stickerData.translateX * mContainerBoundary.width());
        int translateY = (int) (stickerData.translateY * mContainerBoundary.height());
        dragBy(translateX, translateY);
        // When the sticker cannot grow to full size inside the container, the restore caps the
        // saved scale at the largest allowed scale.
        if (mScaleRatioMax < 1.0f) {
            scaleTo(Math.min(mScaleRatioMax, stickerData.scale));
        } else {
            scaleTo(stickerData.scale);
        }
        rotateTo(stickerData.degree);//旋转角度

    }

    /**
     * default strategy is when container is at least {@code STICKER_SCALE} pixels in each
     * dimension, the sticker width is 1/3 of container keeping the bitmap's aspect ratio,
     * otherwise it is the half size of the bitmap in dip
     *
     * @param bitmap sticker bitmap
     * @return size of the sticker image
     */
    protected Point calcStickerSize(Bitmap bitmap) {
        // Half the bitmap's pixel size is read as dip, e.g. a 400x200 bitmap at density 2 gives
        // 400x200 px.
        int stickerWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, (bitmap.getWidth() >> 1),
                        getResources().getDisplayMetrics());
        int stickerHeight = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, (bitmap.getHeight() >> 1),
                        getResources().getDisplayMetrics());
        if (mContainerBoundary.width() < STICKER_SCALE || mContainerBoundary.height() < STICKER_SCALE) {
            return new Point(stickerWidth, stickerHeight);
        } else {
            //调整后的宽高等比例
            int stageResizeWidth = mContainerBoundary.width() / STICKER_SCALE;
            int stageResizeHeight = stickerHeight * stageResizeWidth / stickerWidth;
            return new Point(stageResizeWidth, stageResizeHeight);
        }
    }

    /**
     * build the content of sticker, if want to custom style of sticker, should override
     * this method
     *
     * @param bitmap        sticker bitmap
     * @param contentBounds sticker default bounds
     * @return internal view will be added to new sticker instance
     */
    protected View buildContentView(Bitmap bitmap, int[] contentBounds) {
        int stickerWidth = contentBounds[0];
        int stickerHeight = contentBounds[1];
        //这里设置default image (居中,边界)
        ImageView stickerImage = new ImageView(getContext());
        // Centered in the sticker layout so the button margin splits evenly on all sides; FIT_XY
        // stretches the bitmap to exactly these bounds, which scaleTo later changes.
        android.widget.RelativeLayout.LayoutParams slp = new android.widget.RelativeLayout.LayoutParams(
                stickerWidth, stickerHeight);
        slp.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerImage.setLayoutParams(slp);
        stickerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        stickerImage.setImageBitmap(bitmap);
        return stickerImage;
    }

    @Override
    public void dragBy(int dragDistanceX, int dragDistanceY) {
        // The stage is notified from the requested distance, before the clamping below.
        super.dragBy(dragDistanceX, dragDistanceY);
        int onStageX = (int) (mInitialTranslateX + getTranslationX());
        int onStageY = (int) (mInitialTranslateY + getTranslationY());
        // Limits the move so the sticker center stays within mContainerBoundary, e.g. a center at
        // 450 with right edge 900 and a drag of +500 moves only 450.
        if (dragDistanceX < 0) {
            if (onStageX + dragDistanceX < mContainerBoundary.left) {
                dragDistanceX = mContainerBoundary.left - onStageX;
            }
        } else {
            if (onStageX + dragDistanceX > mContainerBoundary.right) {
                dragDistanceX = mContainerBoundary.right - onStageX;
            }
        }
        if (dragDistanceY < 0) {
            if (onStageY + dragDistanceY < mContainerBoundary.top) {
                dragDistanceY = mContainerBoundary.top - onStageY;
            }
        } else {
            if (onStageY + dragDistanceY > mContainerBoundary.bottom) {
                dragDistanceY = mContainerBoundary.bottom - onStageY;
            }
        }
        setTranslationX(getTranslationX() + dragDistanceX);
        setTranslationY(getTranslationY() + dragDistanceY);
    }

    @Override
    public void scaleTo(float scale) {
        super.scaleTo(scale);
        // The upper bound is checked first, so it wins if the minimum exceeds the maximum.
        if (scale >= mScaleRatioMax) {
            scale = mScaleRatioMax;
        } else if (scale <= mScaleRatioMin) {
            scale = mScaleRatioMin;
        }
        mScale = scale;
        int width = (int) (mImageInitialWidth * scale);
        int height = (int) (mImageInitialHeight * scale);
        ViewGroup.LayoutParams stickerLP = mStickerInternal.getLayoutParams();
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The outer view changes by the same amount as the image, keeping the button margin; e.g.
        // 300x200 at scale 1.5 becomes 450x300 and the 356x256 view 506x356. A later rotateTo
        // replaces this outer size.
        lp.width += width - stickerLP.width;
        lp.height += height - stickerLP.height;
        stickerLP.width = width;
        stickerLP.height = height;
        requestLayout();
    }

    @Override
    public void rotateTo(float rotateDegree) {
        super.rotateTo(rotateDegree);
        // Java's remainder keeps the sign, so -370 becomes -10 and 370 becomes 10.
        mRotateDegree = rotateDegree % 360;//归一到一圈以内
        ViewGroup.LayoutParams lp = mStickerInternal.getLayoutParams();
        int centerX = lp.width / 2;
        int centerY = lp.height / 2;
        //计算缩放旋转后的自身边界
        mTransformHelper.reset();
        // Scale then rotate about the image center; only the width and height of the mapped square
        // are used.
        mTransformHelper.postScale(mScale, mScale, centerX, centerY);
        mTransformHelper.postRotate(mRotateDegree, centerX, centerY);
        RectF newSelfBoundaryRect = new RectF();
        mTransformHelper.mapRect(newSelfBoundaryRect, mSelfBoundaryRect);

        // Example: a 300x200 image at scale 1 and 90 degrees maps the 300 square to 300x300, so
        // the view becomes 356x356 with xExtra 28 and yExtra 78, the offsets from image to view
        // coordinates.
        int width = ((int) newSelfBoundaryRect.width()) + mButtonWidth;
        int height = ((int) newSelfBoundaryRect.height()) + mButtonWidth;
        int xExtra = (width - lp.width) / 2;
        int yExtra = (height - lp.height) / 2;
        //转换各个按钮的坐标(点按钮,按钮的宽等等)
        resetHitRect(centerX, centerY, 0, 0, xExtra, yExtra, mButtonWidth, mButtonWidth,
                mCloseButtonHitRect);
        resetHitRect(centerX, centerY, lp.width, lp.height, xExtra, yExtra, mButtonWidth,
                mButtonWidth, mTransformButtonHitRect);
        resetHitRect(centerX, centerY, lp.width, 0, xExtra, yExtra, mButtonWidth, mButtonWidth,
                mImageTopRightRect);
        resetHitRect(centerX, centerY, 0, lp.height, xExtra, yExtra, mButtonWidth, mButtonWidth,
                mImageBottomLeftRect);
        // lp now refers to the outer view, whose size follows the rotated bounds rather than the
        // scaleTo result.
        lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        requestLayout();
        postInvalidate();
    }

    // 重设boundary的边界,这个是相对于变化前的中心点的偏移量
    private void resetHitRect(int centerX, int centerY, int x, int y, int xExtra, int yExtra,
            int width, int height, RectF oldRect) {
        // Rotates point (x, y) about the image center by the current angle, then centers a width
        // by height square on it; width / 2 is integer division.
        float[] coors = StickerUtil.getCoordinateByRotate(centerX, centerY, x, y, mRotateDegree);
        coors[0] += xExtra;
        coors[1] += yExtra;
        oldRect.left = coors[0] - (width / 2);
        oldRect.top = coors[1] - (height / 2);
        oldRect.right = coors[0] + (width / 2);
        oldRect.bottom = coors[1] + (height / 2);
    }

    /**
     * Does not call super, so a flip changes nothing and is not reported to the stage.
     */
    @Override
    public void flip() {
    }

    @Override
    protected void onEditStateChange() {
        postInvalidate();
    }

    @Override
    public Object saveData() {
        // Writes into the held StickerData, storing translation as a fraction of container size so
        // attach can rebuild it in a container of another size; the return value is that object's
        // clone().
        mStickerData.degree = mRotateDegree;
        mStickerData.scale = mScale;
        mStickerData.translateX = getTranslationX() / mContainerBoundary.width();
        mStickerData.translateY = getTranslationY() / mContainerBoundary.height();
        return mStickerData.clone();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean shouldHandle = true;
        // A non-editable sticker leaves every event to the default RelativeLayout handling.
        if (!editable()) {
            shouldHandle = super.onTouchEvent(ev);//不可编辑时交给默认处理
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = (int) ev.getX();
                    mDownY = (int) ev.getY();
                    // determineOperation leaves mOperation unchanged on a miss, so the reset to
                    // null on ACTION_UP and ACTION_CANCEL is what lets a miss show up here.
                    determineOperation();
                    if (mOperation == null) {
                        shouldHandle = super.onTouchEvent(ev);//未点中贴纸时交给默认处理
                    } else {
                        changeEditState(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int cX = (int) ev.getX();
                    int cY = (int) ev.getY();
                    // Offsets are measured from the down point in the view's own coordinates;
                    // mDownX and mDownY are not updated during the gesture.
                    int moveX = cX - mDownX;
                    int moveY = cY - mDownY;
                    if (mOperation == OPERATION.DRAG) {
                        dragBy(moveX, moveY);
                    } else if (mOperation == OPERATION.TRANSFORM) {
                        // Scale and angle are both absolute, derived on every move from the finger
                        // position relative to the view center, not accumulated.
                        int centerX = getMeasuredWidth() / 2;
                        int centerY = getMeasuredHeight() / 2;
                        float scale = StickerUtil.getScale(centerX, centerY, cX, cY, mInitialScaleLength);
                        scaleTo(scale);
                        float degree = StickerUtil
                                .getRotateDegree(centerX, centerY, cX, cY, mRotateDirectionOffset);
                        rotateTo(degree);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Closes when the finger lifts inside the close rect; the operation chosen on
                    // down is not checked.
                    performCloseOperationIfNeed(ev);
                    mDownY = mDownX = 0;
                    mOperation = null;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownY = mDownX = 0;
                    mOperation = null;
                    break;
                default:
                    break;

            }
        }
        return shouldHandle;
    }

    // determine the operation with initial point
    private void determineOperation() {
        // Button rects overlap the image corners, so buttons are tested first; the transform
        // button wins over close, and close over drag.
        if (mTransformButtonHitRect.contains(mDownX, mDownY)) {
            mOperation = OPERATION.TRANSFORM;
        } else if (mCloseButtonHitRect.contains(mDownX, mDownY)) {
            mOperation = OPERATION.CLOSE;
        } else if (checkIfInImageBoundary()) {
            mOperation = OPERATION.DRAG;
        }
    }

    private boolean checkIfInImageBoundary() {
        float[] point1 = new float[]{mCloseButtonHitRect.left + (mButtonWidth / 2),
                mCloseButtonHitRect.top
                        + (mButtonWidth / 2)};//左上角
        float[] point2 = new float[]{mImageTopRightRect.left + (mButtonWidth / 2),
                mImageTopRightRect.top + (mButtonWidth / 2)};//右上角
        float[] point3 = new float[]{mTransformButtonHitRect.left + (mButtonWidth / 2),
                mTransformButtonHitRect.top + (mButtonWidth / 2)};//右下角
        float[] point4 = new float[]{mImageBottomLeftRect.left + (mButtonWidth / 2),
                mImageBottomLeftRect.top + (mButtonWidth / 2)};//左下角
        float degree12 = StickerUtil.getDegree(point1, point2, mDownX, mDownY);
        float degree23 = StickerUtil.getDegree(point2, point3, mDownX, mDownY);
        float degree34 = StickerUtil.getDegree(point3, point4, mDownX, mDownY);
        float degree41 = StickerUtil.getDegree(point4, point1, mDownX, mDownY);
        // Sums the angles getDegree reports at the touch point for each edge of the rotated corner
        // quad; a total within 359 to 361 counts as inside.
        float totalDegree = degree12 + degree23 + degree34 + degree41;
        return ((totalDegree >= 359 && totalDegree <= 361));
    }

    private void performCloseOperationIfNeed(MotionEvent downEvent) {
        int downX = (int) downEvent.getX();
        int downY = (int) downEvent.getY();
        if (mCloseButtonHitRect.contains(downX, downY)) {
            // Skips the detach when the view is no longer in a parent.
            if (getParent() != null) {
                mStage.detachSpiritFromStage(this);
            }
        }
    }

    protected StickerData getStickerData() {
        return mStickerData;
    }

    /**
     * 设置旋转按钮图片
     */
    public void setTransformBackground(Drawable drawable) {
        // Null drawables, like a zero resource id below, are ignored and the current button image
        // is kept.
        if (drawable != null) {
            this.mTransformBackground = drawable;
            postInvalidate();
        }
    }

    public void setTransformBackground(int resID) {
        if (resID != 0) {
            this.mTransformBackground = getResources().getDrawable(resID);
            postInvalidate();
        }
    }

    public void setCloseBackground(Drawable drawable) {
        if (drawable != null) {
            this.mCloseBackground = drawable;
            postInvalidate();
        }
    }

    public void setCloseBackground(int resID) {
        if (resID != 0) {
            this.mCloseBackground = getResources().getDrawable(resID);
            postInvalidate();
        }
    }

    /* 操作方式 */
    enum OPERATION {
        DRAG, TRANSFORM, CLOSE
    }

    /**
     * recognized sticker by type
     */
    public static Sticker identifySticker(StickerData stickerData, Context context) {
        Sticker sticker;
        // Type 1 selects SignalSticker; any other value, including 0, gives a plain Sticker, which
        // still needs attach before use.
        if (stickerData.type == 1) {
            sticker = new SignalSticker(context);
        } else {
            sticker = new Sticker(context);
        }
        return sticker;
    }
}
