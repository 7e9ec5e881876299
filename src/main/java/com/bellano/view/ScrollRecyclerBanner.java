/*
 * A horizontal, endlessly looping image banner: images of different widths scroll past, and the
 * one being moved to is centred on screen. A Timer task ticks every TIMER_PERIOD ms and posts
 * messages through mHandler; mCallback turns each message into the first, next or previous flip.
 * Each flip works out screen coordinates from the first child's on-screen x and getItemW, then
 * calls smoothScrollBy. setData must run first, because it installs the adapter, jumps to mInitPos
 * and starts the timer. Touch input pauses the timer during a drag and restarts it afterwards, so
 * a swipe ends with the nearest image snapped to the centre.
 */
package com.bellano.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixronex.utils.ScreenTools;
import com.bellano.model.ImageData;
import com.bellano.utils.WeakHandler;
import com.bellano.view.custom.ScrollLinearLayoutManager;
import com.bellano.view.custom.ScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollRecyclerBanner extends LinearLayout {

    private ScrollRecyclerView mRecyclerView;
    private ScrollRecyclerBannerAdapter mAdapter;

    /**
     * Both flags are written on the UI thread and read by AutoScrollTimerTask on the Timer thread,
     * which is why they are volatile.
     */
    private volatile boolean mIsTouchScroll = false;
    private volatile boolean mStart = true;
    private boolean mFirstFlip = true;//第一次翻页，滑到起始位置

    private boolean mOnResume = true;

    private Timer mTimer;

    private WeakHandler mHandler;

    private AutoScrollTimerTask mTimerTask;

    private static long TIMER_PERIOD = 500;
    /**
     * With a 500 ms tick, mCount counts up from 0 to 9 over nine ticks and sends on the tenth, so
     * auto flips come about 10 × 500 = 5000 ms apart.
     */
    private static int TIMER_COUNTER = 9;//滚动间隔

    private static final int MSG_TOUCH_SCROLL = 1000;
    private static final int MSG_AUTO_SCROLL = 2000;
    private static final int MSG_SCROLL_FIRST = 3000;

    /**
     * Running screen x-coordinates used by scrollToNext: mNextX is the centre of the item under
     * test and mNextW is where the item after it starts.
     */
    private int mNextX;
    private int mNextW;
    /**
     * Same as mNextX/mNextW, but walking leftwards for scrollToPre: mPreX is a candidate centre
     * and mPreW is the right end of the span still to be checked.
     */
    private int mPreX;
    private int mPreW;
    private int mDivider;
    private int mInitPos;
    /**
     * First visible adapter position when a horizontal drag ended; scrollToNext and scrollToPre
     * compare against it to pick a smoothScrollBy variant.
     */
    private int mUpVisibleItem;
    /**
     * Last dx reported by onScrolled; its sign decides whether a finished drag snaps forward or
     * back.
     */
    private int mDx;
    private int mDy;

    private ScreenTools mScreenTools;
    private List<ImageData> mDatas;

    /**
     * The target x for a centred item: scroll distance = item centre − this value.
     */
    private int mHalfSceenWidth;

    /**
     * Dispatches on msg.arg1: touch snap, first flip, or (for MSG_AUTO_SCROLL and anything else)
     * an auto flip.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == MSG_TOUCH_SCROLL) {
                // A zero dx counts as forward, so a drag that left no scroll delta still snaps to
                // the next item.
                if (mDx >= 0) {
                    flipperShowNext(false);
                } else if (mDx < 0) {
                    flipperShowPre();
                }
            } else if (msg.arg1 == MSG_SCROLL_FIRST) {
                flipperShowFirst();
            } else {
                flipperShowNext(true);
            }
            return false;
        }
    };

    private int mPreFistItem;
    private int mPreLastItem;

    private ArrayList<Integer> mPreList = new ArrayList<>();
    private ArrayList<Integer> mCurrentList = new ArrayList<>();

    public ScrollRecyclerBanner(Context context) {
        super(context);
        init();
    }

    public ScrollRecyclerBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollRecyclerBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.scroll_recycler_view, this);
        mScreenTools = ScreenTools.instance(getContext());
        // Same 10dp gap that the adapter sets as each image's left margin, so the width sums here
        // match the laid-out items.
        mDivider = mScreenTools.dip2px(10);
        mHalfSceenWidth = mScreenTools.getScreenWidth() / 2;
        mRecyclerView = (ScrollRecyclerView) findViewById(R.id.recycler_view);
        ScrollLinearLayoutManager linearLayoutManager = new ScrollLinearLayoutManager(getContext());
        // 0: horizontal orientation
        linearLayoutManager.setOrientation(0);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Returns false and hides the list for null or empty input without touching a running timer.
     * Otherwise it rebuilds the adapter and restarts from mInitPos with mStart set, so the next
     * tick centres the first image.
     */
    public boolean setData(List<ImageData> banners) {
        boolean result = true;
        if (banners == null || banners.size() == 0) {
            mRecyclerView.setVisibility(GONE);
            result = false;
        } else {
            mStart = true;
            mDatas = banners;
            mRecyclerView.setVisibility(VISIBLE);
            mAdapter = new ScrollRecyclerBannerAdapter(getContext(), mDatas);
            mRecyclerView.setAdapter(mAdapter);
            // Largest multiple of the list size at or below Integer.MAX_VALUE / 2, so the
            // adapter's modulo maps it to index 0 with room to scroll both ways. Example: size 4
            // gives 1073741823 − 3 = 1073741820.
            mInitPos = (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % banners.size();
            mRecyclerView.scrollToPosition(mInitPos);
            startFlipperTimer();
        }
        return result;
    }

    public void setTimerCounter(int counter) {
        // TIMER_COUNTER is static, so this changes the auto-flip interval of every banner
        // instance, including ones already running.
        TIMER_COUNTER = counter;
    }

    /**
     * Re-applies the current list through setData, which rebuilds the adapter, jumps back to
     * mInitPos and starts the timer again.
     */
    public void stopBanner() {
        setData(mDatas);
    }

    public void reStartBanner() {
        startFlipperTimer();
    }

    public void setOnResume(boolean onResume) {
        mOnResume = onResume;
    }

    private void startFlipperTimer() {
        // Cancelling first keeps a single timer and task alive; the new task runs its first tick
        // immediately (delay 0).
        stopFlipperTimer();
        if (mDatas != null) {
            mHandler = new WeakHandler(mCallback);
            mTimer = new Timer();
            mTimerTask = new AutoScrollTimerTask();
            mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_PERIOD);
        }
    }

    public void stopFlipperTimer() {
        if (mTimerTask != null) {
            // Resetting mCount matters because callers may still hold the task; a fresh task also
            // starts at 0.
            mTimerTask.mCount = 0;
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void resetTimer() {
        if (mTimerTask != null) {
            mTimerTask.mCount = 0;
        }
    }

    private void flipperShowFirst() {
        mIsTouchScroll = false;
        // Every flip method guards like this because getItemW divides by mDatas.size() and the
        // adapter may be absent.
        if (mDatas == null || mDatas.isEmpty() || mAdapter == null || mAdapter.getItemCount() == 0) {
            return;
        }
        int firstVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        View view = mRecyclerView.getChildAt(0);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int childX = location[0];
            // Centre of the item after the first visible one. Example: childX −100, widths 400 and
            // 300, divider 30 → −100+400+30+150 = 480; with half-screen 540 it scrolls by −60.
            mNextX = childX + getItemW(firstVisibleItem) + mDivider + getItemW(firstVisibleItem + 1) / 2;
            int scrollX = mNextX - mHalfSceenWidth;
            mRecyclerView.smoothScrollBy(scrollX, 0);
        }
    }

    private void flipperShowNext(boolean isAutoScroll) {
        mIsTouchScroll = false;
        if (mDatas == null || mDatas.isEmpty() || mAdapter == null || mAdapter.getItemCount() == 0) {
            return;
        }
        int firstVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastComVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        // Reaching the adapter's last position (Integer.MAX_VALUE − 1) jumps back to mInitPos
        // instead of scrolling.
        if (lastComVisibleItem == mAdapter.getItemCount() - 1) {
            mRecyclerView.scrollToPosition(mInitPos);
        } else {
            View view = mRecyclerView.getChildAt(0);
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int childX = location[0];
                mNextX = 0;
                // Screen x just past the first visible item and its gap, i.e. where item
                // firstVisibleItem + 1 starts.
                mNextW = childX + getItemW(firstVisibleItem) + mDivider;
                scrollToNext(firstVisibleItem + 1, isAutoScroll);
            }
        }
    }

    /**
     * Walks items rightwards from position, accumulating their left edges in mNextW, until an
     * item's centre lies right of screen centre, then scrolls to centre it. Example: half-screen
     * 540, mNextW 330, widths 300 then 400 → centre 480 (−60, skip), then 660+200 = 860 → scroll
     * 320.
     */
    private void scrollToNext(int position, boolean isAutoScroll) {
        if (position <= mAdapter.getItemCount() - 1) {
            mNextX = mNextW + getItemW(position) / 2;
            mNextW = mNextW + getItemW(position) + mDivider;
            int scrollX = mNextX - mHalfSceenWidth;
            if (isAutoScroll) {
                if (scrollX > 0) {
                    // Only the very first auto flip accepts a 1-pixel offset; afterwards an item
                    // within 1px of centre counts as already shown and is skipped.
                    if (mFirstFlip) {
                        mRecyclerView.smoothScrollBy(scrollX, 0);
                        mFirstFlip = false;
                    } else {
                        if (scrollX > 1) {
                            mRecyclerView.smoothScrollBy(scrollX, 0);
                        } else {
                            scrollToNext(position + 1, isAutoScroll);
                        }
                    }
                } else {
                    scrollToNext(position + 1, isAutoScroll);
                }
            } else {
                // A zero offset means the item is already centred, so a touch snap stops without
                // scrolling.
                if (scrollX != 0) {
                    if (scrollX > 0) {
                        int firstVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // A fling that moved four or more positions since the finger lifted uses
                        // the two-argument smoothScrollBy; shorter moves pass true to
                        // ScrollRecyclerView's three-argument overload.
                        if (Math.abs(firstVisibleItem - mUpVisibleItem) >= 4) {
                            mRecyclerView.smoothScrollBy(scrollX, 0);
                        } else {
                            mRecyclerView.smoothScrollBy(scrollX, 0, true);
                        }
                    } else {
                        scrollToNext(position + 1, isAutoScroll);
                    }
                }
            }
        }
    }

    /**
     * Sets mPreW to the right end (including the gap) of the last completely visible item, or of
     * the first visible item if none is complete. scrollToPre then walks leftwards from that item.
     */
    private void flipperShowPre() {
        mIsTouchScroll = false;
        if (mDatas == null || mDatas.isEmpty() || mAdapter == null || mAdapter.getItemCount() == 0) {
            return;
        }
        int lastComVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        int firstVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int firstComVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        View view = mRecyclerView.getChildAt(0);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int childX = location[0];
            mPreW = 0;
            mPreX = 0;
            // -1: no completely visible item
            if (firstComVisibleItem != -1 && lastComVisibleItem != -1) {
                // Adds width plus gap for each item after the first visible one up to the last
                // complete one; the first item's own share is added below from its on-screen x.
                for (int i = firstVisibleItem + 1; i <= lastComVisibleItem; i++) {
                    mPreW = mPreW + getItemW(i) + mDivider;
                }
                mPreW = mPreW + childX + getItemW(firstVisibleItem) + mDivider;
                scrollToPre(lastComVisibleItem);
            } else {
                mPreW = mPreW + childX + getItemW(firstVisibleItem) + mDivider;
                scrollToPre(firstVisibleItem);
            }
        }
    }

    private void scrollToPre(int position) {
        // Wraps a negative position by one list length so getItemW's modulo gets a non-negative
        // index.
        if (position < 0) {
            position = position + mDatas.size();
        }
        // Example: mPreW 660, divider 30, width 300 → centre 480, scrollX −60, so the list scrolls
        // left by 60.
        mPreX = mPreW - mDivider - getItemW(position) / 2;
        mPreW = mPreW - mDivider - getItemW(position);
        int scrollX = mPreX - mHalfSceenWidth;
        if (scrollX != 0) {
            if (scrollX < 0) {
                int firstVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (Math.abs(firstVisibleItem - mUpVisibleItem) >= 4) {
                    mRecyclerView.smoothScrollBy(scrollX, 0);
                } else {
                    mRecyclerView.smoothScrollBy(scrollX, 0, true);
                }
            } else {
                // The item's centre is still right of screen centre, so it moves one item further
                // left.
                scrollToPre(position - 1);
            }
        }
    }

    /**
     * Width an image takes at the fixed 135dp height, using integer arithmetic. Example: w 800, h
     * 600, 135dp = 405px → 540. It returns 0 for a null entry or zero height, matching the
     * adapter's layout rule.
     */
    private int getItemW(int position) {
        int index = position % mDatas.size();
        ImageData imageData = mDatas.get(index);
        return (imageData == null || (imageData.h == 0)) ? 0 : (imageData.w * mScreenTools.dip2px(135) / imageData.h);
    }

    private ScrollRecyclerView.OnScrollListener mOnScrollListener = new ScrollRecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(ScrollRecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 0: idle
            if (newState == 0) {
                // Only a drag the user started snaps here; flips driven by the code clear
                // mIsTouchScroll first, so the scrolls they trigger don't recurse. The timer's
                // MSG_TOUCH_SCROLL path covers a drag that never reaches this branch.
                if (mIsTouchScroll) {
                    if (mDx > 0) {
                        flipperShowNext(false);
                    } else if (mDx < 0) {
                        flipperShowPre();
                    }
                }
            }
        }

        @Override
        public void onScrolled(ScrollRecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mDx = dx;
        }
    };

    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        float mDownX;
        float mDownY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Runs on every event, so no auto flips fire during a drag; the timer restarts on
            // lift.
            stopFlipperTimer();
            mIsTouchScroll = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float dy = event.getY() - mDownY;
                    float dx = event.getX() - mDownX;
                    // Mostly vertical movement or under 2px horizontally is not a swipe, so auto
                    // flipping simply resumes.
                    if (Math.abs(dx) < Math.abs(dy) || Math.abs(dx) < 2) {
                        mIsTouchScroll = false;
                        startFlipperTimer();
                    } else {
                        // With mIsTouchScroll still true, the new task sends MSG_TOUCH_SCROLL on
                        // its second tick (about 500 ms later) unless the idle callback has
                        // already snapped.
                        mUpVisibleItem = ((ScrollLinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        startFlipperTimer();
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the RecyclerView, so normal scrolling and
            // flinging still happen.
            return false;
        }

    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps the Timer thread from posting flips for a detached view.
        stopFlipperTimer();
        super.onDetachedFromWindow();
    }

    class AutoScrollTimerTask extends TimerTask {

        public volatile int mCount = 0;

        @Override
        public void run() {
            if (mRecyclerView == null || mDatas == null) {
                return;
            }
            Message message = mHandler.obtainMessage();
            // The first tick after setData requests flipperShowFirst and does not touch mCount.
            if (mStart) {
                message.arg1 = MSG_SCROLL_FIRST;
                mHandler.sendMessage(message);
                mStart = false;
            } else {
                if (mIsTouchScroll) {
                    // Waits one tick after a touch before snapping, then clears the flag so the
                    // following ticks count toward an auto flip again.
                    if (mCount >= 1) {
                        message.arg1 = MSG_TOUCH_SCROLL;
                        mHandler.sendMessage(message);
                        mCount = 0;
                        mIsTouchScroll = false;
                    } else {
                        mCount++;
                    }
                } else {
                    message.arg1 = MSG_AUTO_SCROLL;
                    if (mCount >= TIMER_COUNTER) {
                        mHandler.sendMessage(message);
                        mCount = 0;
                    } else {
                        mCount++;
                    }
                }
            }
        }
    }
}
