/*
 * Shows a paged list of entries for one category, whose id and title come from the launching
 * intent's extras, with pull-to-refresh and load-more on scroll. onCreate builds the views, then a
 * delayed setRefreshing fires the refresh listener, which loads the first page through
 * requestData. Reaching the last item calls requestMore, which sends back the mbook cursor saved
 * from the previous response. The isRequesting flag is shared by both requests so only one runs at
 * a time, and hasMore decides whether the footer is shown. Both requests send the current location
 * from the app-wide LBSManager, or empty strings when none is known.
 */
package com.sysazo.knight.index.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.index.adapter.CategoryListAdapter;
import com.sysazo.knight.index.api.IndexHomeApi;
import com.sysazo.knight.index.data.CategoryListData;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.knsdk.widget.KNListView;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.UICallback;

import java.util.ArrayList;

/**
 * 接单列表
 */
public class CategoryListAct extends KNBaseAct {
    /**
     * Intent extra keys a caller uses to pass the category id and the title.
     */
    public static final String CATEGORY_ID = "categoryId";
    public static final String CATEGORY_NAME = "categoryName";

    KNListView listView;
    /**
     * Paging cursor from the last response; requestMore sends it back, while requestData always
     * sends an empty one to start over.
     */
    String mbook = "";
    boolean hasMore = false;
    /**
     * Set true when either request starts and cleared in both callbacks, so refresh and load-more
     * never overlap.
     */
    boolean isRequesting = false;
    CategoryListAdapter adapter;

    String categoryId;
    String categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);

        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra(CATEGORY_ID);
            categoryName = getIntent().getStringExtra(CATEGORY_NAME);
        }

        // initView must run before initData because it assigns listView, which initData and the
        // requests use.
        initView();
        initData();
        pageEvent();
    }

    private void initData() {
        // The first page is loaded 500 ms after creation; in the pull-to-refresh library
        // setRefreshing calls the refresh listener, which starts requestData.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 500);
    }

    private void initView() {
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);

        // Falls back to the order_list string when no category name was passed.
        if (TextUtils.isEmpty(categoryName)) {
            setKNTitle(getResources().getString(R.string.order_list));
        } else {
            setKNTitle(categoryName);
        }

        setLeftBtnInfo(getResources().getString(R.string.back),
                R.drawable.left_arrow);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (KNListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // If a request is already running, no second one starts and the refresh indicator
                // is closed through a posted runnable.
                if (!isRequesting) {
                    requestData();
                } else {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Ignored while a request runs; when the last response reported no more pages, the
                // footer is hidden instead of loading.
                if (!isRequesting) {
                    if (hasMore) {
                        listView.showMGFootView();
                        requestMore();
                    } else {
                        listView.hideMGFootView();
                    }
                }
            }
        });

        listView.getRefreshableView().setDividerHeight(0);

        View view = getLayoutInflater().inflate(R.layout.list_empty_page, null);
        listView.setEmptyview(view);


        if (KNApp.isShowAnimation) {
            animation();
        }
    }

    /**
     * app开启时候的页面动画
     */
    private void animation() {
        ScreenTools screenTools = ScreenTools.instance(this);

        // Both header views start 45 dp above their place and slide down, the title 100 ms after
        // the button.
        mLeftBtn.setTranslationY(-screenTools.dip2px(45));
        mTitleTxt.setTranslationY(-screenTools.dip2px(45));

        mLeftBtn.animate().translationY(0).setDuration(300).setStartDelay(300);
        mTitleTxt.animate().translationY(0).setDuration(300).setStartDelay(400);
    }

    private void requestData() {
        isRequesting = true;

        // Empty strings are sent when no location manager or no current location is available.
        String lat = "";
        String lon = "";
        String cityname = "";

        LBSManager mLbs = KNApp.lbsManager;
        Location location = mLbs != null ? mLbs.currentLocation : null;
        if (mLbs != null && location != null) {
            // Concatenating with "" turns the coordinates into strings.
            lat = "" + location.latitude;
            lon = "" + location.longitude;
            if (location.city != null) {
                cityname = location.city;
            }
        }

        // The empty cursor asks the server for the first page.
        IndexHomeApi.getCategoryList(lat, lon, cityname, categoryId, "", new UICallback<CategoryListData>() {
            @Override
            public void onSuccess(CategoryListData categoryListData) {
                isRequesting = false;
                listView.onRefreshComplete();
                // The cursor and hasMore are taken from the response before the list is filled, so
                // the next load-more continues from this page.
                mbook = categoryListData.getResult().getMbook();
                hasMore = categoryListData.getResult().isHasMore();
                if (categoryListData.getResult().getList() != null && categoryListData.getResult().getList().size() > 0) {
                    injectList(categoryListData.getResult().getList());
                } else {
                    // An empty first page shows the empty view rather than creating an adapter.
                    listView.showEmptyView();
                }

            }

            @Override
            public void onFailure(int i, String s) {
                isRequesting = false;
                listView.onRefreshComplete();
                listView.showEmptyView();
            }
        });
    }

    private void injectList(ArrayList<CategoryListData.Item> list) {
        // A fresh adapter for each first page drops all items loaded before.
        adapter = new CategoryListAdapter(this, list);
        listView.setAdapter(adapter);
    }

    private void requestMore() {
        isRequesting = true;

        String lat = "";
        String lon = "";
        String cityname = "";

        LBSManager mLbs = KNApp.lbsManager;
        Location location = mLbs != null ? mLbs.currentLocation : null;
        if (mLbs != null && location != null) {
            lat = "" + location.latitude;
            lon = "" + location.longitude;
            if (location.city != null) {
                cityname = location.city;
            }
        }

        // Sends the saved cursor so the server returns the page after the last one loaded.
        IndexHomeApi.getCategoryList(lat, lon, cityname, categoryId, mbook, new UICallback<CategoryListData>() {
            @Override
            public void onSuccess(CategoryListData categoryListData) {
                isRequesting = false;
                mbook = categoryListData.getResult().getMbook();
                hasMore = categoryListData.getResult().isHasMore();
                // Appends to the adapter created by the earlier first-page load.
                adapter.addData(categoryListData.getResult().getList());

            }

            @Override
            public void onFailure(int i, String s) {
                // On failure the cursor and hasMore stay unchanged, so seeing the last item again
                // retries the same page.
                isRequesting = false;
            }
        });
    }
}
