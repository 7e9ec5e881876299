/*
 * Extends ListView with a pull-down header that asks a listener to refresh when the user drags
 * down at the top or scrolls back to the first item. init measures a header holding a progress bar
 * and hides it with a negative top padding equal to its height. onTouchEvent moves the header
 * through DONE, PULL_To_REFRESH and RELEASE_To_REFRESH as the finger drags. Releasing, or
 * scrolling back to the top, switches to REFRESHING and calls OnRefreshListener. The owner must
 * call onRefreshComplete to hide the header and can call setHasMore(false) to stop further
 * refreshes. A second listener receives raw touch phases and whether the last row is visible.
 */
package com.brivazo.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivazo.im.R;
import com.brivazo.im.utils.ScreenUtil;

public class MGMsgListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG         = "listview";

    /**
     * Header states held in state; changeHeaderViewByState maps each one to header padding and
     * progress bar visibility.
     */
    private final static int    RELEASE_To_REFRESH        = 0;

    private final static int    PULL_To_REFRESH           = 1;

    private final static int    REFRESHING                = 2;

    private final static int    DONE                      = 3;

    private final static int    LOADING                   = 4;

    /**
     * Cap, in dp, on the header's top padding while dragging; it is converted to pixels into
     * maxDpPadding.
     */
    private final static int    MAX_PADDING               = 48;

    /**
     * Finger travel is divided by this, so the header moves half as far as the finger.
     */
    private final static int    RATIO                     = 2;

    private LayoutInflater      inflater;

    private RelativeLayout      headView;

    /**
     * True once the last item has come into view. It is cleared on idle scroll unless the last
     * gesture pulled down or hasMore is false.
     */
    private boolean             isLastRow                 = false;

    /**
     * When false, neither dragging nor scrolling to the top starts a refresh.
     */
    private boolean             hasMore                   = true;

    private OnRefreshListener       refreshListener;

    private OnListViewTouchListener touchListener;

    private int                 firstItemIndex;
    /**
     * First visible position from the previous onScroll call. It lets a refresh start only on
     * arriving at the top, not while staying there.
     */
    private int                 preItem;
    private int                 maxDpPadding              = 0;

    /**
     * Measured header height in pixels; the hidden header sits at minus this much top padding.
     */
    private int                 headContentHeight;

    private int                 headContentWidth;

    /**
     * Y position where the current drag began at the top of the list, taken once per gesture while
     * isRecored is true.
     */
    private int                 startY;

    private boolean             isRecored;

    private ProgressBar         progressBar;

    private int                 state;

    /**
     * Set when a drag crosses into RELEASE_To_REFRESH and cleared when it falls back to
     * PULL_To_REFRESH.
     */
    private boolean             isBack;

    /**
     * Turned on only by setonRefreshListener; until then, touch dragging leaves the header alone.
     */
    private boolean             isRefreshable;
    
    /**
     * True from a move until the next up while refreshable, which stops onScroll from starting a
     * refresh during a drag.
     */
    private boolean             moveMode                 = false;
    
    /**
     * Whether the last released gesture ended below its start point.
     */
    private boolean             isDownPull;

    public MGMsgListView(Context context) {
        super(context);
        init(context);
    }

    public MGMsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        inflater = LayoutInflater.from(context);

        headView = (RelativeLayout) inflater.inflate(
                R.layout.im_message_listview_head, null);
        progressBar = (ProgressBar) headView
                .findViewById(R.id.head_progressBar);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(params);

        // The header is measured before layout so it can be hidden by its own height before it is
        // ever drawn.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headContentWidth = headView.getMeasuredWidth();

        headView.setPadding(0, -1 * headContentHeight, 0, 0);

        headView.invalidate();

        // Added as a non-selectable header, so it is position 0, and firstItemIndex 0 means the
        // header row is the first visible one.
        addHeaderView(headView, null, false);

        setOnScrollListener(this);

        maxDpPadding = ScreenUtil.dp2px(MAX_PADDING);

        state = DONE;

        isRefreshable = false;
        
    }

    /**
     * On every callback, reports through onScrollDown whether the last item is visible, then may
     * start a refresh when the list arrives at the top. Example: scrolling from item 3 to item 0
     * with hasMore true and no drag under way sets preItem to 0, switches to REFRESHING and calls
     * the listener. Later callbacks at item 0 fall into the empty branch. This path does not check
     * isRefreshable.
     */
    @Override
    public void onScroll(AbsListView arg0, int firstVisiableItem,
            int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisiableItem;
        if (firstVisiableItem + visibleItemCount == totalItemCount
                && totalItemCount > 0) {
            isLastRow = true;
            if(touchListener != null) {
                touchListener.onScrollDown(true);
            }
        }else {
            if(touchListener != null) {
                touchListener.onScrollDown(false);
            }
        }
        if(preItem == 0 && firstVisiableItem == 0) {
            
        }else {
            preItem = firstVisiableItem;
            if(!moveMode) {
                if (firstVisiableItem == 0 && hasMore) {
                    // A refresh that is already running is not restarted.
                    if (state != REFRESHING) {
                        state = REFRESHING;
                        changeHeaderViewByState();
                        onRefresh();
                    } 
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            if (isLastRow) {
                if (!isDownPull && hasMore) {
                    isLastRow = false;
                }
            }
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            break;

        }
    }

    /**
     * Every event is also passed to ListView afterward, so normal scrolling keeps working. The
     * touch listener callbacks fire whether or not refreshing is enabled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(touchListener != null) {
                touchListener.onDown();
            }
            if (isRefreshable && hasMore) {
                // Records the drag start only if the list is at the top. A drag that begins lower
                // is picked up in ACTION_MOVE once the top is reached.
                if (firstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if(touchListener != null) {
                touchListener.onUp();
            }
            if (isRefreshable && hasMore) {
                moveMode = false;
                // Release starts a refresh from either pull state, so a short pull that never
                // reached RELEASE_To_REFRESH still refreshes; DONE does nothing.
                if (state != REFRESHING && state != LOADING) {
                    if (state == DONE) {

                    }
                    if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
                        state = REFRESHING;
                        changeHeaderViewByState();
                        onRefresh();
                    }
                }
                // Clears the drag record so the next gesture takes a new start point.
                isRecored = false;
                isBack = false;
                int tempY = (int) event.getY();
                if(tempY > startY) {
                    isDownPull = true;
                }else {
                    isDownPull = false;
                }

            }
            break;
        case MotionEvent.ACTION_MOVE:
            if(touchListener != null) {
                touchListener.onMove();
            }
            if (isRefreshable && hasMore) {
                moveMode = true;
                int tempY = (int) event.getY();
                if (!isRecored && firstItemIndex == 0) {
                    isRecored = true;
                    startY = tempY;
                }
                // The blocks below run in sequence on one event, so a state set by one block is
                // seen by the next; DONE can become PULL_To_REFRESH and get its padding in the
                // same move. Example with a 60 px header: a 150 px drag gives 75, which is at
                // least 60, so the state becomes RELEASE_To_REFRESH with padding 75 - 60 = 15. An
                // 80 px drag gives 40, so the state becomes PULL_To_REFRESH with padding -60 + 40
                // = -20 and the header is partly visible.
                if (state != REFRESHING && isRecored && state != LOADING) {
                    if (state == RELEASE_To_REFRESH) {

                        // Keeps the list pinned to the first item while the header is being
                        // pulled.
                        setSelection(0);

                        if (((tempY - startY) / RATIO < headContentHeight)
                                && (tempY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();

                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    if (state == PULL_To_REFRESH) {
                        setSelection(0);
                        if ((tempY - startY) / RATIO >= headContentHeight) {
                            state = RELEASE_To_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                    }

                    if (state == DONE) {
                        if (tempY - startY > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                    }
                    if (state == PULL_To_REFRESH) {
                        // Integer division rounds travel toward zero, so 81 px of travel counts as
                        // 40.
                        int padTop = -1 * headContentHeight + (tempY - startY) / RATIO;
                        // Keeps the padding at or below maxDpPadding however far the finger goes.
                        if(padTop > maxDpPadding) {
                            padTop = maxDpPadding;
                        }
                        headView.setPadding(0, padTop, 0, 0);
                    }
                    if (state == RELEASE_To_REFRESH) {
                        int padTop = (tempY - startY) / RATIO - headContentHeight;
                        if(padTop > maxDpPadding) {
                            padTop = maxDpPadding;
                        }
                        headView.setPadding(0, padTop, 0, 0);
                    }

                }
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only adjusts visuals. REFRESHING shows the whole header with zero padding, and DONE hides it
     * with minus its height while leaving the progress bar's visibility unchanged.
     */
    private void changeHeaderViewByState() {
        switch (state) {
        case RELEASE_To_REFRESH:
            progressBar.setVisibility(View.VISIBLE);
            break;
        case PULL_To_REFRESH:
            if (isBack) {
                isBack = false;
            }
            progressBar.setVisibility(View.VISIBLE);
            break;
        case REFRESHING:
            headView.setPadding(0, 0, 0, 0);
            progressBar.setVisibility(View.VISIBLE);
            break;
        case DONE:
            headView.setPadding(0, -1 * headContentHeight, 0, 0);
            break;
        }
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        isRefreshable = true;
    }
    
    public void setListViewTouchListener(OnListViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * The owner must call this when a refresh finishes. Until then the state stays REFRESHING, and
     * neither dragging nor scrolling starts another refresh.
     */
    public void onRefreshComplete() {
        state = DONE;
        changeHeaderViewByState();
        progressBar.setVisibility(INVISIBLE);
    }

    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }
    
    public interface OnListViewTouchListener {
        public void onDown();
        public void onMove();
        public void onUp();
        public void onScrollDown(boolean isDown);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Measures a view that has no parent yet. The width comes from an unspecified parent spec and
     * the view's layout width. The height is exact when the layout gives a positive height and
     * unspecified otherwise, so WRAP_CONTENT yields the natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            // 0 && WRAP_CONTENT
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Overload taking a BaseAdapter that passes it straight to ListView.setAdapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }
}
