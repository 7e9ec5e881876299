/*
 * List view built on MGListView that installs its own pull-loading animation as the loading
 * drawable, always reports a horizontal layout orientation to the pull-to-refresh base, and keeps
 * the parent's animation style.
 */
package com.cyvolia.knsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cyvolia.knsdk.R;
import com.bellano.view.MGListView;

public class KNListView extends MGListView {
    public KNListView(Context context) {
        super(context);
    }

    public KNListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public KNListView(Context context, AttributeSet attrs, boolean isAppbar) {
        super(context, attrs, isAppbar);

    }

    @Override
    protected void initPullIcon() {
        // The icon size is 69 dp converted to pixels for the current screen; for example, at
        // density 2.0 this gives 138 px.
        Drawable mPullLoadingDrawable = getResources().getDrawable(R.drawable.pull_loading_animate);
        int iconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 69,
                                                         getResources().getDisplayMetrics());
        // Rect(left 0, top iconHeight, right 0, bottom iconHeight) has zero width and zero height.
        mPullLoadingDrawable
                .setBounds(new Rect(0, iconHeight, 0, iconHeight));
        getLoadingLayoutProxy().setLoadingDrawable(mPullLoadingDrawable);
    }


    @Override
    public PullToRefreshBase.LayOrientation getLayOritention() {
        return PullToRefreshBase.LayOrientation.LAYOUT_HORIZONTAL;
    }

    @Override
    public PullToRefreshBase.AnimationStyle getAnimationStyle() {
        // Returns the parent's style unchanged.
        return super.getAnimationStyle();
    }

}
