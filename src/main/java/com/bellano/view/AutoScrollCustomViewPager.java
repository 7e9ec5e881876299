/*
 * initData builds the pager's adapter. With looping, the adapter stretches the real pages over a
 * long virtual strip and maps each position back with a modulo; the page listener does the same to
 * light the right dot. A main-looper handler reposts mAutoScroll every five seconds. setAuto and
 * initData restart it, and detaching from the window cancels it. Indicator images and the offset
 * must be set before initData, which reads them.
 */
package com.bellano.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A pager of views made by an {@link IFragmentItem}, with a row of dots below (the current page's
 * dot uses the indicator image, the others the unselected one). It can turn pages by itself every
 * few seconds and, with infinite scrolling (the default), go round from the last page to the first.
 */
public class AutoScrollCustomViewPager extends FrameLayout {
	private static final long AUTO_SCROLL_MS = 5000;
	/** Pages of the virtual strip an infinite pager scrolls over, per real page. */
	private static final int LOOPS = 1000;

	public interface IFragmentItem {
		View getView(int position);
	}

	private final ViewPager mPager;
	private final LinearLayout mIndicator;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAuto = true;
	private boolean mCanScrollInfinite = true;
	private int mIndicatorImg = 0;
	private int mIndicatorUnselectBg = 0;
	private int mOffset = 0;
	private int mCount = 0;

	private final Runnable mAutoScroll = new Runnable() {
		@Override
		public void run() {
			// The tick goes on only while auto is on and there are at least two pages. At the end
			// of the adapter's range it jumps back to item 0. With 3 looping pages that end is
			// 3000 items away.
			if (mAuto && mCount > 1) {
				int next = mPager.getCurrentItem() + 1;
				mPager.setCurrentItem(next < mPager.getAdapter().getCount() ? next : 0, true);
				mHandler.postDelayed(this, AUTO_SCROLL_MS);
			}
		}
	};

	public AutoScrollCustomViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		mIndicator.setGravity(Gravity.CENTER);
		addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setIndicatorMarrginBottom(10);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This turns a virtual position into a real page, so position 1500 with 3 pages
				// lights dot 0. Math.max keeps a count of 0 from dividing by zero.
				updateIndicator(position % Math.max(mCount, 1));
			}
		});
	}

	public void setAuto(boolean auto) {
		mAuto = auto;
		// Any pending tick is cleared first, so repeated calls never run two timers at once.
		mHandler.removeCallbacks(mAutoScroll);
		if (auto && mCount > 1) {
			mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_MS);
		}
	}

	public void setmCanScrollInfinite(boolean canScrollInfinite) {
		mCanScrollInfinite = canScrollInfinite;
	}

	/**
	 * The dp value is turned into pixels by the screen density, so 10 dp at density 3 is 30 px.
	 */
	public void setIndicatorMarrginBottom(int dp) {
		((LayoutParams) mIndicator.getLayoutParams()).bottomMargin = (int) (dp * getResources().getDisplayMetrics().density);
		mIndicator.requestLayout();
	}

	public void setIndicatorImg(int resId) {
		mIndicatorImg = resId;
	}

	public void setIndicatorUnselectBg(int resId) {
		mIndicatorUnselectBg = resId;
	}

	/**
	 * The page shown first; set it before initData.
	 */
	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void initData(final int count, final IFragmentItem item) {
		mCount = count;
		// Looping needs at least two pages. A single page is shown once, with no wrap.
		final boolean loop = mCanScrollInfinite && count > 1;
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return loop ? count * LOOPS : count;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each virtual position is reduced to a real page index before the item is asked
				// for its view.
				View view = item.getView(position % count);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mIndicator.removeAllViews();
		int gap = (int) (4 * getResources().getDisplayMetrics().density);
		// No dots are made for zero or one page, so updateIndicator has nothing to set.
		for (int i = 0; count > 1 && i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(gap, 0, gap, 0);
			mIndicator.addView(dot);
		}
		// The offset is clamped into 0..count-1, so offset 7 with 3 pages starts on page 2.
		int start = Math.max(0, Math.min(mOffset, count - 1));
		// A looping pager starts mid-strip so the user can swipe as far back as forward. With 3
		// pages and start 2 this is 1500 + 2 = 1502, and 1502 % 3 = 2 matches the dot.
		mPager.setCurrentItem(loop ? count * (LOOPS / 2) + start : start, false);
		updateIndicator(start);
		// The timer is restarted so it follows the new page count.
		setAuto(mAuto);
	}

	private void updateIndicator(int current) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			((ImageView) mIndicator.getChildAt(i)).setImageResource(i == current ? mIndicatorImg : mIndicatorUnselectBg);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending tick is cancelled so the handler stops turning pages once the view leaves
		// the window.
		mHandler.removeCallbacks(mAutoScroll);
	}
}
