/*
 * Drawing follows mState: nothing before the start, a circle of radius mRadius around the start
 * point while filling, and the whole view once finished. startFromLocation sets the start point,
 * switches to filling and runs a 400 ms animator whose updates set mRadius and redraw; its end
 * switches to finished. The listener hears each state change at the moment it is made.
 */
package com.sysazo.knight.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills itself with a colour in a circle growing from a point until it covers the view, and
 * reports its state: 0 not started, 1 filling, 2 finished.
 */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;
    private static final long FILL_TIME = 400;

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    /**
     * Its colour comes from setFillPaintColor.
     */
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mState = STATE_NOT_STARTED;
    private int mStartX, mStartY, mRadius;
    private OnStateChangeListener mListener;

    public RevealBackgroundView(Context context) {
        super(context);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillPaintColor(int color) {
        mFillPaint.setColor(color);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Starts the fill from xy (view coordinates).
     */
    public void startFromLocation(int[] xy) {
        // xy holds x then y; the view's size is read here, so call this once the view is laid out.
        mStartX = xy[0];
        mStartY = xy[1];
        changeState(STATE_FILL_STARTED);
        // The final radius is the distance to the farthest corner: in a 400 x 800 view from (100,
        // 200) it is hypot(300, 600) = 670.8, rounded up to 671, so the circle covers every corner
        // at the end.
        int reach = (int) Math.ceil(Math.hypot(Math.max(mStartX, getWidth() - mStartX), Math.max(mStartY, getHeight() - mStartY)));
        ValueAnimator fill = ValueAnimator.ofInt(0, reach).setDuration(FILL_TIME);
        fill.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        fill.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        fill.start();
    }

    private void changeState(int state) {
        // Redraws at once so the new state shows even before the animator's first frame.
        mState = state;
        invalidate();
        if (mListener != null) {
            mListener.onStateChange(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once finished the fill is a plain rectangle at the view's current size, not the last
        // circle.
        if (mState == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mFillPaint);
        } else if (mState == STATE_FILL_STARTED) {
            canvas.drawCircle(mStartX, mStartY, mRadius, mFillPaint);
        }
    }
}
