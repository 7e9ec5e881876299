/*
 * Base view for a stage item that tracks whether it is being edited and reports changes to its
 * Stage. Entering edit mode tells the stage, raises the view above its siblings and relays out,
 * and every actual change of the edit flag calls the subclass hook onEditStateChange. The
 * transform methods hold no geometry here: they only call onEdit, which forwards to the stage when
 * the transform is not a no-op, so subclasses must call super to keep the stage informed.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 水印(贴纸对象)
 */
public abstract class Spirit extends RelativeLayout implements ITransform, ISave {
    protected Stage mStage;
    protected int mLastX, mDownX;
    protected int mLastY, mDownY;
    protected boolean mInEdit;
    protected Rect mContainerBoundary;//容器的边界值
    private boolean mEditable = true;//是否可编辑(是否可操作)

    public Spirit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the ViewGroup default that skips the view's own onDraw pass.
        setWillNotDraw(false);
    }

    public Spirit(Context context) {
        this(context, null, 0);
    }

    public Spirit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void changeEditState(boolean edit) {
        if (mInEdit != edit) {
            mInEdit = edit;
            if (mInEdit) {
                // The stage may still be null before attachment; the edit flag changes locally
                // anyway.
                if (mStage != null) {
                    mStage.onEdit(this);
                }
                bringToFront();//提升为视角内容的最上层显示
                requestLayout();
            }
            onEditStateChange();
        }
    }

    @Override
    public void startSave() {
    }

    @Override
    public void endSave() {
    }

    /**
     * handle the transform operation, and this method should invoke
     * whenever one has done some transform
     */
    protected void onEdit() {
        if (mStage != null) {
            mStage.onStageEdited();
        }
    }

    @Override
    public void dragBy(int dragDistanceX, int dragDistanceY) {
        if (dragDistanceX != 0 || dragDistanceY != 0) {//skip the simple click
            onEdit();
        }
    }

    @Override
    public void scaleTo(float scale) {
        if (scale != 1.0) {//skip the situation of not having transform
            onEdit();
        }
    }

    @Override
    public void rotateTo(float rotateDegree) {
        if (rotateDegree != 0) {//skip the situation of not having transform
            onEdit();
        }
    }

    @Override
    public void flip() {
        onEdit();
    }

    public void enableEdit() {
        this.mEditable = true;
    }

    public void disableEdit() {
        this.mEditable = false;
        // Also leaves edit mode, so onEditStateChange fires if the view was being edited.
        changeEditState(false);
    }

    public boolean editable() {
        return mEditable;
    }

    /**
     * called whenever the edit state changes
     */
    protected abstract void onEditStateChange();

}
