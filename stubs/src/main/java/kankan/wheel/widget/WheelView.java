// Stand-in for the android-wheel library's WheelView (kankan.wheel.widget, not on Maven Central):
// a vertical list of five rows with the current item in the middle. Dragging moves the current
// item one row per row height and tapping a row makes it current; both report
// onScrollingStarted, onChanged for each change, then onScrollingFinished. setCurrentItem reports
// onChanged when the item changes.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    /**
     * This is fixed at five here, while the library's wheel can show another count through
     * setVisibleItems.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final int mTouchSlop;
    private final Paint mLinePaint = new Paint();
    private float mDownY;
    private int mDownItem;
    private boolean mDragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint.setColor(0xFFBBBBBB);
        mLinePaint.setStrokeWidth(2f);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // An index past either end is pulled in to the first or last item. The library's
        // non-cyclic wheel leaves the current item as it is for such an index. Example: with 10
        // items, 15 becomes 9.
        index = Math.max(0, Math.min(index, count - 1));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    private void rebuild() {
        removeAllViews();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            final int index = mCurrentItem - VISIBLE_ITEMS / 2 + row;
            View item;
            if (index >= 0 && index < count) {
                item = mAdapter.getItem(index, null, this);
                item.setAlpha(index == mCurrentItem ? 1f : 0.4f);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index != mCurrentItem) {
                            notifyScrollingStarted();
                            setCurrentItem(index);
                            notifyScrollingFinished();
                        }
                    }
                });
            } else {
                // keeps the row height at the ends of the list
                item = mAdapter.getItem(0, null, this);
                item.setVisibility(INVISIBLE);
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownItem = mCurrentItem;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    startDragging();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownItem = mCurrentItem;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    startDragging();
                }
                if (mDragging && getHeight() > 0) {
                    float rowHeight = (float) getHeight() / VISIBLE_ITEMS;
                    // The item moves by whole rows counted from where the finger went down. With
                    // rows 100 px high, a 250 px drag downward gives round(2.5) = 3, so the item
                    // three before becomes current. Unlike the library's wheel, there is no fling
                    // or settling animation.
                    setCurrentItem(mDownItem - Math.round((event.getY() - mDownY) / rowHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    notifyScrollingFinished();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragging() {
        mDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        notifyScrollingStarted();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == VISIBLE_ITEMS) {
            View middle = getChildAt(VISIBLE_ITEMS / 2);
            canvas.drawLine(0, middle.getTop(), getWidth(), middle.getTop(), mLinePaint);
            canvas.drawLine(0, middle.getBottom(), getWidth(), middle.getBottom(), mLinePaint);
        }
    }
}
