package com.sysazo.knight.profile.widget.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The photo grid whose items can be reordered by dragging. A press held on an item calls the
 * OnItemLongClickListener; if that calls startDragAndDrop() and the listener allows the item, the
 * item follows the finger. Moving over another item that the listener allows reports
 * onDraggingItem(from, to); lifting the finger reports onDropItem(from, to) with the last such
 * item (or from itself), and the listener reorders its data. A tap that no item view takes itself
 * is an item click.
 */
public class CoolDragAndDropGridView extends SpanVariableGridView {

    public interface DragAndDropListener {
        void onDragItem(int from);

        void onDraggingItem(int from, int to);

        void onDropItem(int from, int to);

        boolean isDragAndDropEnabled(int position);
    }

    private DragAndDropListener mDragAndDropListener;
    private int mDownPosition = INVALID_POSITION;
    private int mDragFrom = INVALID_POSITION;
    private int mDragTo = INVALID_POSITION;
    private float mDownX, mDownY;
    private boolean mLongPressed;
    private final int mTouchSlop;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            if (mDownPosition != INVALID_POSITION && mDownPosition < getChildCount() && getOnItemLongClickListener() != null) {
                getOnItemLongClickListener().onItemLongClick(CoolDragAndDropGridView.this, getChildAt(mDownPosition),
                        mDownPosition, getItemIdAtPosition(mDownPosition));
            }
        }
    };

    public CoolDragAndDropGridView(Context context) {
        this(context, null);
    }

    public CoolDragAndDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragAndDropListener(DragAndDropListener listener) {
        mDragAndDropListener = listener;
    }

    /** Starts dragging the item pressed now; does nothing outside a press or for an item the listener refuses. */
    public void startDragAndDrop() {
        if (mDragAndDropListener == null || mDragFrom != INVALID_POSITION || mDownPosition == INVALID_POSITION
                || !mDragAndDropListener.isDragAndDropEnabled(mDownPosition)) {
            return;
        }
        mDragFrom = mDownPosition;
        mDragTo = mDownPosition;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        getChildAt(mDragFrom).setAlpha(0.7f);
        mDragAndDropListener.onDragItem(mDragFrom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event, false);
        return mDragFrom != INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press goes through onInterceptTouchEvent first; the rest of a gesture that no item
        // view took (or that a drag took over) comes here.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            track(event, true);
        }
        return true;
    }

    private void track(MotionEvent event, boolean own) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLongPressed = false;
                mDownPosition = positionAt(x, y);
                if (mDownPosition != INVALID_POSITION) {
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragFrom != INVALID_POSITION) {
                    drag(x, y);
                } else if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    removeCallbacks(mLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mDragFrom != INVALID_POSITION) {
                    drop(mDragTo);
                } else if (own && !mLongPressed && mDownPosition != INVALID_POSITION && positionAt(x, y) == mDownPosition) {
                    performItemClick(getChildAt(mDownPosition), mDownPosition, getItemIdAtPosition(mDownPosition));
                }
                mDownPosition = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mDragFrom != INVALID_POSITION) {
                    drop(mDragFrom);
                }
                mDownPosition = INVALID_POSITION;
                break;
            default:
                break;
        }
    }

    private void drag(float x, float y) {
        View dragged = getChildAt(mDragFrom);
        dragged.setTranslationX(x - mDownX);
        dragged.setTranslationY(y - mDownY);
        int to = positionAt(x, y);
        if (to != INVALID_POSITION && to != mDragTo && mDragAndDropListener.isDragAndDropEnabled(to)) {
            mDragTo = to;
            mDragAndDropListener.onDraggingItem(mDragFrom, to);
        }
    }

    private void drop(int to) {
        int from = mDragFrom;
        View dragged = getChildAt(from);
        dragged.setTranslationX(0);
        dragged.setTranslationY(0);
        dragged.setAlpha(1f);
        mDragFrom = INVALID_POSITION;
        mDragTo = INVALID_POSITION;
        mDragAndDropListener.onDropItem(from, to);
    }
}
