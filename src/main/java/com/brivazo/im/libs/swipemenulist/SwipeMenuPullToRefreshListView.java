package com.brivazo.im.libs.swipemenulist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * A pull-to-refresh list whose list is a SwipeMenuListView. Like the library's list it puts one header row (the
 * pull frame) above the items, so item positions of click listeners start at 1.
 */
public class SwipeMenuPullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
    private static final int DIVIDER_COLOR = 0xFFE5E5E5;

    public SwipeMenuPullToRefreshListView(Context context) {
        super(context);
    }

    public SwipeMenuPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView list = new SwipeMenuListView(context, attrs);
        list.setId(android.R.id.list);
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }

    /** Thin lines between the rows. */
    public void setDivider() {
        getRefreshableView().setDivider(new ColorDrawable(DIVIDER_COLOR));
        getRefreshableView().setDividerHeight(1);
    }

    public void disableDivider() {
        getRefreshableView().setDivider(null);
        getRefreshableView().setDividerHeight(0);
    }
}
