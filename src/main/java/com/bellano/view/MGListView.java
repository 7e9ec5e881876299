/*
 * Extends the pull-to-refresh list with a footer that shows a loading or end-of-list state, an
 * empty-state view and a one-pixel divider. init, called by every constructor, sets up the inner
 * ListView, attaches the footer and inflates the default empty view. The mHasFootView flag records
 * whether the footer is attached, so the show methods can add it again after hideMGFootView
 * removed it. isEmpty keeps the empty view from being passed to setEmptyView more than once until
 * it is hidden.
 */
package com.bellano.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MGListView extends PullToRefreshListView {
    private LinearLayout mFootNoMoreLy;
    private ListView refreshableView;
    private TextView mFootText;
    private ProgressBar mProgress;
    private TextView mFootNoMoreText;
    private View mEmptyView;
    private TextView mEmptyText;
    private View mFootView;
    private boolean mIsLoading;
    private Context mCtx;
    private String nowLoading;
    /**
     * Whether mFootView is currently added to the list; addMGFooterView and removeMGFootView keep
     * it in step.
     */
    private boolean mHasFootView = false;
    /**
     * Set once a replacement empty view is supplied, after which showEmptyView hides the default
     * text.
     */
    private boolean isEmptyViewEnable = false;
    private float downX;
    private float downY;
    /**
     * True once mEmptyView has been passed to setEmptyView and not hidden since.
     */
    private boolean isEmpty;
    private boolean needDivider = true;
    public MGListView(Context context) {
        super(context, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
        mCtx = context;
        init();
    }

    public MGListView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        mCtx = context;
        init();
    }

    public MGListView(Context context, AttributeSet paramAttributeSet, boolean canPull) {
        super(context, paramAttributeSet);
        mCtx = context;
        init();
    }

    public MGListView(Context context, Mode paramMode) {
        super(context, paramMode, AnimationStyle.ROTATE);
        mCtx = context;
        init();
    }

    /**
     * Always reports a horizontal layout, whatever the mode.
     */
    public PullToRefreshBase.LayOrientation getLayOritention() {
        return LayOrientation.LAYOUT_HORIZONTAL;
    }

    public PullToRefreshBase.AnimationStyle getAnimationStyle() {
        return super.getAnimationStyle();
    }

    public void setAdapter(BaseAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    /**
     * The footer is added here, before callers set an adapter, which ListView requires on versions
     * before API 19.
     */
    private void init() {
        
        // The same label as the pull header's refreshing text, reused in the footer.
        nowLoading = getResources().getString(R.string.pull_to_refresh_refreshing_label);
        setPullToRefreshOverScrollEnabled(false);
        refreshableView = getRefreshableView();
        refreshableView.setCacheColorHint(Color.TRANSPARENT);
        refreshableView.setFadingEdgeLength(0);
        // An empty BitmapDrawable as the selector removes the default press highlight.
        refreshableView.setSelector(new BitmapDrawable());
        addMGFooterView();
        // needDivider is always true at this point because init runs from the constructor;
        // disableDivider clears it later.
        if (needDivider) {
            refreshableView.setDivider(new ColorDrawable(getResources().getColor(R.color.item_divider_color)));
            refreshableView.setDividerHeight(1);
        }
        mEmptyView = LinearLayout.inflate(this.getContext(), R.layout.empty_ly, null);
        mEmptyText = (TextView) mEmptyView.findViewById(R.id.text);

        initPullIcon();

    }

    protected void initPullIcon() {
        Drawable drawable = this.getResources().getDrawable(R.drawable.pull_to_refresh_indicator);
        int extraPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23,
                this.getResources().getDisplayMetrics());
        // The bounds become left 0, top 23 dp in pixels, right 0 and bottom the same 23 dp value,
        // for example 46 px at density 2.0.
        drawable.setBounds(new Rect(0, extraPadding, 0, extraPadding));
        this.getLoadingLayoutProxy().setLoadingDrawable(drawable);
    }

    /**
     * Inflates the footer once and caches its child views; after a removal, later calls only add
     * the cached view again. Does nothing while the footer is already attached.
     */
    public void addMGFooterView() {

        if (!mHasFootView) {
            if (mFootView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                mFootView = inflater.inflate(R.layout.ptr_list_foot_layout, null);
                mFootText = (TextView) mFootView.findViewById(R.id.foot_layout_text);
                mFootNoMoreText = (TextView) mFootView.findViewById(R.id.foot_layout_no_more_text);
                mFootNoMoreLy = (LinearLayout) mFootView.findViewById(R.id.foot_layout_no_more_ly);
                mProgress = (ProgressBar) mFootView.findViewById(R.id.foot_layout_progress);
            }
            mHasFootView = true;
            refreshableView.addFooterView(mFootView);
        }

    }

    /**
     * Shows the no-more layout and hides the loading text, the spinner and the custom end text.
     */
    public void showMGFootViewWhenNoMore() {

        if (!mHasFootView) {
            addMGFooterView();
        }
        if (mFootView != null) {
            mFootView.setVisibility(View.VISIBLE);
            mFootNoMoreLy.setVisibility(View.VISIBLE);
            mFootNoMoreText.setVisibility(View.GONE);
            mFootText.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Works like the no-argument form but shows footText in place of the no-more layout.
     */
    public void showMGFootViewWhenNoMore(String footText) {

        if (!mHasFootView) {
            addMGFooterView();
        }
        if (mFootView != null) {
            mFootView.setVisibility(View.VISIBLE);
            mFootNoMoreText.setText(footText);
            mFootNoMoreText.setVisibility(View.VISIBLE);
            mFootNoMoreLy.setVisibility(View.GONE);
            mFootText.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);

        }
    }

    /**
     * Detaches only when an adapter is set; otherwise mHasFootView stays true and the footer stays
     * attached.
     */
    public void removeMGFootView() {
        if (mFootView != null && refreshableView.getAdapter() != null) {
            getRefreshableView().removeFooterView(mFootView);
            mHasFootView = false;
        }
    }

    /**
     * Switches the footer to its loading state, with the refreshing label and the spinner.
     */
    public void showMGFootView() {

        if (!mHasFootView) {
            addMGFooterView();
        }
        if (mFootView != null) {
            mFootView.setVisibility(View.VISIBLE);
            mFootText.setText(nowLoading);
            mFootText.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            mFootNoMoreText.setVisibility(View.GONE);
            mFootNoMoreLy.setVisibility(View.GONE);
        }
    }

    public void hideMGFootView() {

        if (mHasFootView) {
            removeMGFootView();
        }
    }

    /**
     * Adds a blank 10 dp footer on each call. It is not tracked by mHasFootView, so hideMGFootView
     * leaves it in place.
     */
    public void addEmptyFootView() {
        if (refreshableView != null && mCtx != null) {
            View view = new View(mCtx);
            view.setBackgroundDrawable(new BitmapDrawable());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenTools.instance(getContext())
                    .dip2px(10)));
            refreshableView.addFooterView(view);
        }
    }

    public View getMGFootView() {
        return mFootView;
    }

    /**
     * Only hides the view; resetting isEmpty makes the next showEmptyView call setEmptyView again.
     */
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        isEmpty = false;
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so icon must already have them set,
     * unlike the resource-id form, which applies intrinsic bounds.
     */
    public void setEmptyIcon(Drawable icon) {
        if (mEmptyView != null && icon != null) {
            mEmptyText.setCompoundDrawables(null, icon, null, null);
        }
    }

    public void setEmptyIcon(int iconID) {
        if (mEmptyView != null && iconID >= 0) {
            mEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(iconID), null, null);
        }
    }

    public void setEmptyText(String text) {
        if (mEmptyView != null && text != null) {
            mEmptyText.setText(text);
        }
    }

    public void setEmptyText(int textID) {
        if (mEmptyView != null && textID >= 0) {
            mEmptyText.setText(textID);
        }
    }

    /**
     * With a custom empty view the default text is hidden, though it is still updated.
     */
    public void showEmptyView(int rid) {
        if (isEmptyViewEnable) {
            mEmptyText.setVisibility(View.GONE);
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
        }
        mEmptyText.setText(rid);

        if (!isEmpty) {
            setEmptyView(mEmptyView);
            isEmpty = true;
        }
    }

    public void showEmptyView(String text) {
        if (isEmptyViewEnable) {
            mEmptyText.setVisibility(View.GONE);
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
        }
        mEmptyText.setText(text);
        if (!isEmpty) {
            setEmptyView(mEmptyView);
            isEmpty = true;
        }
    }

    public void showEmptyView() {
        if (isEmptyViewEnable) {
            mEmptyText.setVisibility(View.GONE);
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
        }
        // Falls back to a generic message only when no text was set earlier.
        if (TextUtils.isEmpty(mEmptyText.getText())) {
            mEmptyText.setText(R.string.empty_otherall);
        }
        if (!isEmpty) {
            setEmptyView(mEmptyView);
            isEmpty = true;
        }
    }

    /**
     * 设置自定义的emptyView
     * 
     * @param newEmptyVie
     */
    public void setEmptyview(View newEmptyVie) {
        // mEmptyText still points into the default layout, so the text setters keep writing there.
        isEmptyViewEnable = true;
        mEmptyView = newEmptyVie;
    }

    public void setMGEmptyView(View newEmptyVie) {
        setEmptyview(newEmptyVie);

    }

    public void setNoCustomerView() {
        isEmptyViewEnable = false;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Removes the divider set in init; needDivider matters only to init, which has already run.
     */
    public void disableDivider() {
        needDivider = false;
        refreshableView.setDivider(null);
    }

    @Override
    public void setHeaderBgImage(String url, int defaultResId, int errorResId) {
        getLoadingLayoutProxy().setHeaderBgImage(url, defaultResId, errorResId);
    }

    /**
     * Moves the header by the current scroll plus its size with loading-layout visibility changes
     * turned off, jumps the list to its first row, then smooth-scrolls the container back to 0.
     */
    public void scrollToTop() {
        int s = getScrollY() + getHeaderSize();
        disableLoadingLayoutVisibilityChanges();
        setHeaderScroll(s);
        getRefreshableView().setSelection(0);
        smoothScrollTo(0);
    }

 
}
