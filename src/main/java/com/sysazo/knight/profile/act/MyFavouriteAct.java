/*
 * Shows a paged list of users, either those the current user favourited or those who favourited
 * them, chosen by mType. The type comes from the "type" query parameter of the intent's data URI,
 * or from an int extra when there is no URI. initData resets the mbook cursor and the list before
 * loading, moreData loads the next page with the last cursor until the server reports the end, and
 * mIsLoading prevents overlapping requests. Tapping a row opens that user's profile.
 */
package com.sysazo.knight.profile.act;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNBaseListAct;
import com.sysazo.knight.R;
import com.sysazo.knight.index.adapter.CategoryListAdapter;
import com.sysazo.knight.index.data.CategoryListData;
import com.sysazo.knight.profile.api.MyProfileApi;
import com.sysazo.knight.profile.data.MyFavouriteListData;
import com.sysazo.knight.utils.KN2Act;
import com.bellano.api.UICallback;

import java.util.ArrayList;

public class MyFavouriteAct extends KNBaseListAct {

	private ArrayList<CategoryListData.Item> mListData = new ArrayList<CategoryListData.Item>();
	private CategoryListAdapter mAdapter;

	private boolean mIsLoading = false;
	private boolean mIsEnd = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (getIntent() != null) {
			Uri mUri = getIntent().getData();
			if (mUri != null) {
				String mTypeStr = mUri.getQueryParameter(FAVOURITE_TYPE);
				if (!TextUtils.isEmpty(mTypeStr)) {
					mType = Integer.valueOf(mTypeStr);
				}
			} else {
				// The int extra is read only when the intent has no data URI.
				mType = getIntent().getIntExtra(FAVOURITE_TYPE, MY_FAVOURITE);
			}
		}
		setLeftBtnInfo("", R.drawable.left_arrow);
		if (mType == MY_FAVOURITE) {
			setKNTitle(getResources().getString(R.string.my_love_title));
		}
		if (mType == LIKE_ME) {
			setKNTitle(getResources().getString(R.string.love_me_title));
		}
		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View view = getLayoutInflater().inflate(R.layout.list_empty_page, null);
		mAdapter = new CategoryListAdapter(this, null);
		mListView.setEmptyview(view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter positions, so position 1 opens adapter
				// item 0; out-of-range positions are ignored.
				if (mAdapter != null && position - 1 < mAdapter.getCount()
						&& position - 1 >= 0) {
					KN2Act.toProfileAct(MyFavouriteAct.this,
							((CategoryListData.Item) mAdapter.getItem(position - 1)).getUserId());
				}
			}

		});

		mListView.hideMGFootView();
		mListView.getRefreshableView().setDividerHeight(0);
		if (mListView != null) {
			// Puts the list into its refreshing state 500 ms after creation.
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.setRefreshing();
				}
			}, 500);
		}

		pageEvent();
		if (KNApp.isShowAnimation) {
			animation();
		}
	}

	private void animation() {
		ScreenTools screenTools = ScreenTools.instance(MyFavouriteAct.this);
		mLeftBtn.setTranslationY(-screenTools.dip2px(45));
		mTitleTxt.setTranslationY(-screenTools.dip2px(45));
		mLeftBtn.animate().translationY(0).setDuration(300).setStartDelay(300);
		mTitleTxt.animate().translationY(0).setDuration(300).setStartDelay(400);
	}

	/**
	 * Paging cursor returned by the server; empty means the first page.
	 */
	private String mbook = "";

	@Override
	public void initData() {
		// A refresh during a load is ignored, so the list is never cleared while a response is
		// pending.
		if (!mIsLoading) {
			mbook = "";
			mListData.clear();
			getData();
		}
	}

	@Override
	public void moreData() {
		if (!mIsLoading && !mIsEnd) {
			getData();
		}
	}

	private void getData() {
		mIsLoading = true;
		MyProfileApi.getMyFavourite(mType, mbook, new UICallback<MyFavouriteListData>() {

			@Override
			public void onSuccess(MyFavouriteListData data) {
				mListView.onRefreshComplete();
				if (data != null) {
					mIsEnd = data.getResult().isEnd();
					mbook = data.getResult().getMbook();
				}
				// The empty view appears only when the response has no items and nothing has been
				// loaded so far.
				if ((data == null || data.getResult().getList().size() <= 0)
						&& (mListData == null || mListData.isEmpty())) {
					mListView.showEmptyView();
				}
				if (data != null) {
					if (mListData == null) {
						mListData = new ArrayList<CategoryListData.Item>();
					}
					mListData.addAll(data.getResult().getList());
					if (mAdapter == null) {
						mAdapter = new CategoryListAdapter(
								MyFavouriteAct.this, mListData);
					} else {
						mAdapter.setData(mListData);
					}
				}
				// The footer stays visible only while more pages remain.
				if (mIsEnd) {
					mListView.hideMGFootView();
				} else {
					mListView.showMGFootView();
				}
				mIsLoading = false;
			}

			@Override
			public void onFailure(int networkStatusCode, String networkMessage) {
				hideProgress();
				mListView.onRefreshComplete();
				// On failure the loaded items stay; the empty view appears only if there are none.
				if (mListData == null || mListData.isEmpty()) {
					mListView.showEmptyView();
				}
				mIsLoading = false;
			}
		});
	}

	public static final int MY_FAVOURITE = 1;
	public static final int LIKE_ME = 2;
	public static final String FAVOURITE_TYPE = "type";

	/**
	 * Defaults to MY_FAVOURITE when the intent gives no type.
	 */
	private int mType = MY_FAVOURITE;
}
