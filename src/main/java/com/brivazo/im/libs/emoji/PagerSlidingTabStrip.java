package com.brivazo.im.libs.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab row under the emoji pager: one icon tab per emoji group. The page recorder holds the first pager page
 * of every group; tapping a tab turns to it, and the tab of the group being shown is highlighted.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        Drawable getPageIcon(int position);
    }

    private final LinearLayout tabs;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private List<Integer> pageRecorder = new ArrayList<>();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(tabOf(position));
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        build();
    }

    public void setPageRecorder(List<Integer> recorder) {
        pageRecorder = recorder == null ? new ArrayList<Integer>() : recorder;
        build();
    }

    private void build() {
        tabs.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        int count = pageRecorder.isEmpty() ? adapter.getCount() : pageRecorder.size();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView tab = new ImageView(getContext());
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tab.setPadding(size / 5, size / 5, size / 5, size / 5);
            if (adapter instanceof IconTabProvider) {
                tab.setImageDrawable(((IconTabProvider) adapter).getPageIcon(i));
            }
            final int page = pageRecorder.isEmpty() ? i : pageRecorder.get(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        select(tabOf(pager.getCurrentItem()));
    }

    private int tabOf(int page) {
        int tab = 0;
        for (int i = 0; i < pageRecorder.size(); i++) {
            if (pageRecorder.get(i) <= page) {
                tab = i;
            }
        }
        return pageRecorder.isEmpty() ? page : tab;
    }

    private void select(int tab) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundColor(i == tab ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }
}
