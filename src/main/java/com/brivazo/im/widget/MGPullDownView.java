/*
 * Wraps the chat list in a vertical layout whose first child is a zero-height spinner header. A
 * downward drag past the touch slop while canLoad holds is taken from the list, and the header
 * follows half the finger's travel. Releasing far enough, or calling startTopScroll, starts
 * loading. Starting sets refreshing and clears allowLoadData, so after closeRefreshAnim the owner
 * must call setIsAllowLoadData(true) before another load can begin.
 */
package com.brivazo.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brivazo.im.widget.intf.OnListViewTopListener;
import com.brivazo.im.widget.intf.OnRefreshAdapterDataListener;

/**
 * Holds the chat list under a loading header. Pulling the list down while its first row is at the top (or the
 * list coming to rest there) asks the refresh listener for older rows and shows the header until
 * closeRefreshAnim. Loading is possible only while it is allowed (setIsAllowRefersh), not already running
 * (setIsAllowLoadData) and older rows may exist (setIsAllowLoadMoreData).
 */
public class MGPullDownView extends LinearLayout {
    private static final int HEADER_DP = 40;

    /**
     * 40 dp in pixels, e.g. 80 at density 2; both the fully open height and the release threshold.
     */
    private final int headerHeight;
    private final int touchSlop;
    private View header;
    private boolean allowRefresh;
    private boolean allowLoadData = true;
    private boolean allowLoadMoreData = true;
    private boolean refreshing;
    private float downY;
    private boolean pulling;
    private OnRefreshAdapterDataListener refreshListener;
    private OnListViewTopListener topListener;

    public MGPullDownView(Context context) {
        this(context, null);
    }

    public MGPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (HEADER_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts the loading header above the list. */
    public void setTopViewInitialize(boolean init) {
        // Only the first call with true adds the header; without it loading still works but
        // nothing is shown.
        if (init && header == null) {
            LinearLayout box = new LinearLayout(getContext());
            box.setGravity(Gravity.CENTER);
            box.addView(new ProgressBar(getContext()), new LayoutParams(headerHeight * 3 / 4, headerHeight * 3 / 4));
            header = box;
            // Index 0 puts it above the list, and zero height keeps it hidden until a pull.
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
    }

    public void setIsAllowRefersh(boolean allow) {
        allowRefresh = allow;
    }

    public void setIsAllowLoadData(boolean allow) {
        allowLoadData = allow;
    }

    public void setIsAllowLoadMoreData(boolean allow) {
        allowLoadMoreData = allow;
    }

    public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
        refreshListener = listener;
    }

    public void setOnListViewTopListener(OnListViewTopListener listener) {
        topListener = listener;
    }

    public int getTopViewHeight() {
        return headerHeight;
    }

    /** The list came to rest at its top: older rows are loaded. */
    public void startTopScroll() {
        if (canLoad()) {
            startRefresh();
        }
    }

    /** Loading ended: the header closes. */
    public void closeRefreshAnim(boolean stop) {
        // Leaves allowLoadData false, so only the owner can allow the next load.
        refreshing = false;
        setHeaderHeight(0);
    }

    private boolean canLoad() {
        // Having no top listener counts as being at the top.
        return allowRefresh && allowLoadData && allowLoadMoreData && !refreshing && refreshListener != null
                && (topListener == null || topListener.getIsListViewToTop());
    }

    private void startRefresh() {
        refreshing = true;
        // Blocks a second load from a repeated pull or scroll while this one runs.
        allowLoadData = false;
        setHeaderHeight(headerHeight);
        refreshListener.onListViewRefreshData();
    }

    private void setHeaderHeight(int h) {
        if (header != null) {
            LayoutParams lp = (LayoutParams) header.getLayoutParams();
            lp.height = h;
            header.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && canLoad()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent instead of the list.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Measured before the switch; on ACTION_DOWN it is discarded because downY is reset.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && dy > touchSlop && canLoad()) {
                    pulling = true;
                }
                if (pulling) {
                    // Header height is half the drag, capped at twice the header: with 80 px, a
                    // 100 px drag shows 50 and a 400 px drag shows 160.
                    setHeaderHeight((int) Math.max(0, Math.min(dy / 2, headerHeight * 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Loading needs the header pulled fully open, 160 px of travel for an 80 px
                    // header, and canLoad is checked again at release.
                    if (dy / 2 >= headerHeight && canLoad()) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Every event is consumed so the rest of the gesture keeps arriving here.
                return true;
            default:
                return true;
        }
    }
}
