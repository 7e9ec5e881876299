/*
 * Builds a paged picker of emoji, image and gif groups from EmojiParser: one ViewPager whose pages
 * are prebuilt GridViews. Each group is split into pages of 20 emoji plus a backspace cell, or 8
 * images or gifs, and its page count is appended to mPages in group order. PageChangeListener
 * turns those counts into each group's first page index, shares them with the tab strip through
 * mPageRecorder, and on each page change redraws the dot row for the current group. Tapped cells
 * go to the EventListener by item type. The init steps run in order, each reading what the last
 * filled.
 */
package com.brivazo.im.libs.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivazo.im.R;
import com.brivazo.im.libs.emoji.model.Emoji;
import com.brivazo.im.libs.emoji.model.EmojiItem;
import com.brivazo.im.libs.emoji.utils.EmojiParser;
import com.brivazo.im.libs.emoji.utils.SizeUtil;
import com.brivazo.im.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmojiView extends LinearLayout {
	/**
	 * Emoji pages hold 20 items plus a backspace cell, 21 cells that fill three rows of the
	 * 7-column grid.
	 */
	private final static int EMOJI_COUNT_IN_ONE_PAGE = 20;
	/**
	 * Image and gif pages hold 8 items in 8 / 2 = 4 columns, so two rows, matching GIF_ROW_NUM in
	 * the cell sizing.
	 */
	private final static int IMAGE_COUNT_IN_ONE_PAGE = 8;
	private final static int GIF_COUNT_IN_ONE_PAGE = 8;
	private final static String BACKSPACE_ICON = "emoji/im_default_emo_back.png";
	/**
	 * connName that marks the synthetic backspace cell added to every emoji page.
	 */
	private final static String BACKSPACE = "backspace";
	private final static String TAG = "EmojiView";

	private Context mContext;
	private ViewPager mPager;
	private LinearLayout mDots;
	private EmojiPagerAdapter mPagerAdapter;
	private List<Emoji> mEmojis;
	private EventListener mListener;
	private ArrayList<GridView> mGridViews;
	
	private PagerSlidingTabStrip mTabs;
	private PageChangeListener mOnPageChangeListener;
    //记录emoji,gif,img 各类型的页数
	private List<Integer> mPages = new ArrayList<Integer>(); 
	/**
	 * First page index of each group, filled once by the PageChangeListener constructor and handed
	 * to the tab strip.
	 */
	private List<Integer> mPageRecorder = new ArrayList<Integer>();

	public static interface EventListener {
		public void onEmojiSelected(String key);

		public void onGifSelected(EmojiItem coderClass);

		public void onImageSelected(EmojiItem coderClass);

		public void onBackspace();
	}

	public EmojiView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		init(context);
	}

	public EmojiView(Context context) {
		super(context);
		init(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init(Context context) {
		this.mContext = context;
		initEmojis();
		initView();
		initData();
	}

	/**
	 * If loading fails mEmojis stays null; initGridViews then builds no pages and mPages stays
	 * empty, so the pager and the dot row are empty.
	 */
	private void initEmojis() {
		try {
			mEmojis = EmojiParser.getInstance(mContext).getmEmojis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View root = inflater.inflate(R.layout.im_emoji_layout, this);
		mPager = (ViewPager) root.findViewById(R.id.emoji_viewPager);
		mDots = (LinearLayout) root.findViewById(R.id.emoji_linearLayout);
		mTabs = (PagerSlidingTabStrip) root.findViewById(R.id.emoji_tabs);
		initGridViews();
	}

	private void initGridViews() {
		mGridViews = new ArrayList<GridView>();
		if (mEmojis == null) {
		    Logger.e(TAG, "EmojiView initGridViews emojis is null");
			return;
        }
		for (Emoji emoji : mEmojis) {
			List<List<EmojiItem>> gridViewItems = getGridViewItems(emoji);
			for (final List<EmojiItem> listItem : gridViewItems) {
				GridView gridView = new GridView(mContext);
				gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// Image and gif pages get four columns and a transparent selector; an empty image
				// or gif group has no first item, so its single page takes the emoji layout below.
				if (!listItem.isEmpty() && (listItem.get(0).type == Integer.valueOf(2) || listItem.get(0).type == Integer.valueOf(1))) {
					gridView.setNumColumns(IMAGE_COUNT_IN_ONE_PAGE / 2);
					gridView.setPadding(8, 8, 8, 0);
					gridView.setVerticalSpacing(20);
					gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				} else {
					gridView.setNumColumns(7);
					gridView.setVerticalSpacing(SizeUtil.dp2px(getContext(), 5));
					gridView.setHorizontalSpacing(SizeUtil.dp2px(getContext(), 15));
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					gridView.setPadding(20, 20, 20, 20);
					gridView.setSelector(R.drawable.im_emoji_item_selector);
				}
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setHorizontalScrollBarEnabled(false);

				EmojiGridAdapter emojiGridAdapter = new EmojiGridAdapter(mContext, gridView, listItem);

				gridView.setAdapter(emojiGridAdapter);
				gridView.setOnItemClickListener(this.mItemClickListener);
				gridView.setOnItemLongClickListener(this.mItemLongClickListener);
				mGridViews.add(gridView);
			}
		}
	}

	private void initData() {
		this.mPagerAdapter = new EmojiPagerAdapter();
		this.mPager.setAdapter(this.mPagerAdapter);
		this.mPager.setCurrentItem(0);
		// Draws the dots for the first page of the first group before any page change fires.
		moveTo(0, 0);

		// Must be built after initGridViews has filled mPages, since its constructor derives the
		// start indexes from it.
		this.mOnPageChangeListener = new PageChangeListener();
		mTabs.setOnPageChangeListener(mOnPageChangeListener);
		mTabs.setViewPager(mPager);
		mTabs.setPageRecorder(mPageRecorder);
	}

	private List<List<EmojiItem>> getGridViewItems(Emoji emoji) {
		List<List<EmojiItem>> emojiLists = null;
		// Type 2 pages as gifs, 1 as images and 0 as emoji; any other type returns null.
		if (emoji.type == Integer.valueOf(2)) {
			emojiLists = getGifLists(emoji);
		}
		if (emoji.type == Integer.valueOf(1)) {
			emojiLists = getImageLists(emoji);
		}
		if (emoji.type == Integer.valueOf(0)) {
			emojiLists = getEmojiLists(emoji);
		}
		return emojiLists;
	}

	private List<List<EmojiItem>> getGifLists(Emoji emoji) {
		List<List<EmojiItem>> lists = new ArrayList<List<EmojiItem>>();
		// Example: 19 gifs give ceil(19 / 8) = 3 pages of 8, 8 and 3. An empty group still records
		// one page, matching the one grid view built for it.
		int pageCount = (int) Math.ceil(emoji.items.size() * 1.0 / GIF_COUNT_IN_ONE_PAGE);
		mPages.add(Math.max(pageCount, 1));
		// With no items one page is recorded and built around the empty
		// item list.
		if (pageCount == 0) {
			lists.add(emoji.items);
		} else {
			int num = 0;
            for (int i = 0; i < pageCount; i++) {
                List<EmojiItem> list = new ArrayList<EmojiItem>();
                int j = 0;
                // num runs on across pages, so each item lands on one page and the last page takes
                // the remainder.
                while (j < GIF_COUNT_IN_ONE_PAGE && num != emoji.items.size()) {
                    list.add(emoji.items.get(num));
                    j++;
                    num++;
                }
                lists.add(list);
            }
        }
		
		return lists;
	}

	/**
	 * Same paging as getGifLists, with IMAGE_COUNT_IN_ONE_PAGE items per page.
	 */
	private List<List<EmojiItem>> getImageLists(Emoji emoji) {
		List<List<EmojiItem>> lists = new ArrayList<List<EmojiItem>>();
		int pageCount = (int) Math.ceil(emoji.items.size() * 1.0 / IMAGE_COUNT_IN_ONE_PAGE);
		mPages.add(Math.max(pageCount, 1));
		if (pageCount == 0) {
			lists.add(emoji.items);
		} else {
			int num = 0;
            for (int i = 0; i < pageCount; i++) {
                List<EmojiItem> list = new ArrayList<EmojiItem>();
                int j = 0;
                while (j < IMAGE_COUNT_IN_ONE_PAGE && num != emoji.items.size()) {
                    list.add(emoji.items.get(num));
                    j++;
                    num++;
                }
                lists.add(list);
            }
        }
		return lists;
	}

	private List<List<EmojiItem>> getEmojiLists(Emoji emoji) {
		List<List<EmojiItem>> lists = new ArrayList<List<EmojiItem>>();
		// Example: 45 emoji give ceil(45 / 20) = 3 pages of 20, 20 and 5, each then given a
		// backspace cell, so 21, 21 and 6 cells.
		int pageCount = (int) Math.ceil(emoji.items.size() * 1.0 / EMOJI_COUNT_IN_ONE_PAGE);
		mPages.add(Math.max(pageCount, 1));
		if (pageCount == 0) {
			// With no emoji the backspace cell is appended to the group's own items list, which
			// becomes the only page.
			EmojiItem emojiItem = new EmojiItem();
			emojiItem.connName = BACKSPACE;
			emojiItem.fileName = BACKSPACE_ICON;
			emoji.items.add(emojiItem);
			lists.add(emoji.items);
		} else {
			int num = 0;
            for (int i = 0; i < pageCount; i++) {
                List<EmojiItem> list = new ArrayList<EmojiItem>();
                int j = 0;
                while (j < EMOJI_COUNT_IN_ONE_PAGE && num != emoji.items.size()) {
                    list.add(emoji.items.get(num));
                    j++;
                    num++;
                }
                EmojiItem emojiItem = new EmojiItem();
                emojiItem.connName = BACKSPACE;
                emojiItem.fileName = BACKSPACE_ICON;
                list.add(emojiItem);
                lists.add(list);
            }
        }
		return lists;
	}

	/**
	 * Rebuilds the dot row for group typeCount, one dot per page, with the dot for page postion
	 * disabled and the rest enabled; a one-page group, or no groups at all, shows no dots.
	 */
	private void moveTo(int typeCount, int postion) {
		this.mDots.removeAllViews();
		if (mPages.size() == 0) {
			return;
		}
		int dotsCount = this.mPages.get(typeCount);
		if (dotsCount <= 1)
			return;
		for (int i = 0; i < dotsCount; i++) {
			ImageView iv = new ImageView(this.mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);
			iv.setBackgroundResource(R.drawable.im_default_emo_dots);
			if (postion == i) {
				iv.setEnabled(false);
			} else {
				iv.setEnabled(true);
			}
			this.mDots.addView(iv, lp);
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the EmojiItem stored on the clicked view under its id; with no listener or no
			// item the click does nothing.
			EmojiItem classItem = (EmojiItem) view.getTag(view.getId());
			if ((mListener == null) || (classItem == null)) {
				return;
			} else if (classItem.type == 2) {
				mListener.onGifSelected(classItem);
			} else if (classItem.type == 1) {
				mListener.onImageSelected(classItem);
			} else if (TextUtils.equals(classItem.connName, BACKSPACE)) {
				mListener.onBackspace();
			} else if (classItem.type == 0) {
				mListener.onEmojiSelected(classItem.connName);
			}
		}
	};

	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so it does not also fire the item click.
			return true;
		}
	};

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Running sums of mPages: page counts [3, 2, 4] give starts [0, 3, 5].
		 */
		private List<Integer> startPageIndexForEveryType = new ArrayList<Integer>();
		/**
		 * Previously selected page, used to spot a backward swipe from a group's first page.
		 */
		private int lastPosition = 0;

		public PageChangeListener() {
			this.startPageIndexForEveryType.add(0);
			for (int i = 0; i < mPages.size() - 1; i++) {
				int num = mPages.get(i);
				this.startPageIndexForEveryType
						.add(this.startPageIndexForEveryType.get(i) + num);
			}
			mPageRecorder.addAll(this.startPageIndexForEveryType);
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Maps position to its group and page within it. With starts [0, 3, 5]: position 6 is past
		 * the last start, so moveTo(2, 1); position 3 equals a start, so moveTo(1, 0); position 4
		 * gives moveTo(1, 1), via the backward branch when lastPosition was 5.
		 */
		public void onPageSelected(int position) {
			int size = this.startPageIndexForEveryType.size();
			for (int i = 0; i < size; i++) {
				if (position > this.startPageIndexForEveryType.get(size - 1)) {
					moveTo(size - 1, position - this.startPageIndexForEveryType.get(size - 1));
					break;
				}
				if ((i == 0) && (position == 0)) {
					moveTo(0, 0);
					break;
				}
				if (position == this.startPageIndexForEveryType.get(i)) {
					moveTo(i, position - this.startPageIndexForEveryType.get(i));
					break;
				}
				// Stepping back from group i's first page lands on the last page of group i - 1.
				if ((position == this.startPageIndexForEveryType.get(i) - 1)
						&& (this.lastPosition == this.startPageIndexForEveryType
								.get(i))) {
					moveTo(i - 1, position
							- this.startPageIndexForEveryType.get(i - 1));
					break;
				}
				// At the last group position is at most its start here, so the first test
				// short-circuits and get(i + 1) is never read. When lastPosition is the next
				// group's start, the step back is left to the backward branch on the next pass.
				if ((position <= this.startPageIndexForEveryType.get(i))
						|| (position >= this.startPageIndexForEveryType
								.get(i + 1))
						|| (this.lastPosition == this.startPageIndexForEveryType
								.get(i + 1)))
					continue;
				moveTo(i, position - this.startPageIndexForEveryType.get(i));
				break;
			}

			this.lastPosition = position;
		}
	}

	/**
	 * Binds one page's items to image cells and keeps its GridView to size each cell from the grid
	 * height.
	 */
	class EmojiGridAdapter extends android.widget.BaseAdapter {
		private LayoutInflater mInflater;
		private GridView mGridView;
		private List<EmojiItem> mItems;
		private static final int GIF_ROW_NUM = 2; // gif 行数

		public EmojiGridAdapter(Context context, GridView gridView, List<EmojiItem> items) {
			this.mInflater = LayoutInflater.from(context);
			mGridView = gridView;
			this.mItems = items;
		}

		public void setEmoji(List<EmojiItem> emojis) {
			this.mItems = emojis;
		}

		public int getCount() {
			return this.mItems != null ? this.mItems.size() : 0;
		}

		public Object getItem(int position) {
			return this.mItems.get(position);
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled cell through its ViewHolder, inflating one only when none is
			// passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.im_emoji_cell, null);
				holder = new ViewHolder();
				holder.mEmojiImage = ((ImageView) convertView.findViewById(R.id.emoji_gird_item_image));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				Drawable drawable = EmojiParser.getInstance(mContext).getDrawableEmoji(this.mItems.get(position).fileName);
				holder.mEmojiImage.setImageDrawable(drawable);
				// Stores the item on the image view, keyed by that view's id.
				holder.mEmojiImage.setTag(holder.mEmojiImage.getId(), this.mItems.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

			AbsListView.LayoutParams params;
			// Image and gif cells take half the grid height less 25, emoji cells a quarter: a 400
			// px grid gives 175 and 100 px.
			if (mItems.get(position).type == 2 || mItems.get(position).type == 1) {
				params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mGridView.getHeight() / GIF_ROW_NUM - 25);
			} else {
				params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mGridView.getHeight() / 4);
			}
			//父View为GridView时，子View的布局参数必须为AbsListView.LayoutParams
			convertView.setLayoutParams(params);
			convertView.setPadding(8, 2, 8, 2);
			return convertView;
		}
	}
	
	/**
	 * Serves the prebuilt GridViews as pages by position, adding and removing the same instances,
	 * so isViewFromObject compares by identity.
	 */
	class EmojiPagerAdapter extends PagerAdapter implements
			PagerSlidingTabStrip.IconTabProvider {
		private EmojiPagerAdapter() {

		}

		public void destroyItem(ViewGroup container, int position,
				Object object) {
			View view = mGridViews.get(position);
			container.removeView(view);
		}

		public int getCount() {
			return mGridViews != null ? mGridViews.size() : 0;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View view = mGridViews.get(position);
			container.addView(view);
			return view;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Icon of the group at index position in mEmojis; on any failure the trace is printed and
		 * null returned.
		 */
		public Drawable getPageIcon(int position) {
			Drawable drawables = null;
			try {
				drawables = EmojiParser.getInstance(mContext).getDrawableEmoji(mEmojis.get(position).icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawables;
		}
	}

	public void setEventListener(EventListener paramEventListener) {
		this.mListener = paramEventListener;
	}

	static class ViewHolder {
		public ImageView mEmojiImage;
	}

	/**
	 * 清空表情页
	 */
	public void recycleEmoji() {
		// With the list cleared the pager adapter reports zero pages; the pager's child views are
		// removed too.
		if(mGridViews != null) {
			mGridViews.clear();
		}
		
		if(mPager != null) {
			mPager.removeAllViews();
		}
	}
}
