/*
 * Shows a nearby list that is paged by the cursor mbook, sent along with the city and coordinates
 * taken from KNApp.lbsManager. Pull-to-refresh resets the cursor and the accumulated list;
 * reaching the last item loads the next page unless a load is running or the server reported the
 * end. Each successful page is appended to mListData and the whole list is passed to the adapter,
 * which is created from the first non-empty page. mIsLoading prevents overlapping requests, and
 * the public setRefreshing lets a caller scroll to the top and reload.
 */
package com.sysazo.knight.index.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.index.adapter.CategoryListAdapter;
import com.sysazo.knight.index.api.IndexApi;
import com.sysazo.knight.index.data.CategoryListData;
import com.sysazo.knight.index.data.IndexNearbyData;
import com.sysazo.knight.utils.KN2Act;
import com.cyvolia.knsdk.fragment.KNBaseFragment;
import com.cyvolia.knsdk.widget.KNListView;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

import java.util.ArrayList;

public class IndexNearFragment extends KNBaseFragment {
    private View mContentView;
    private KNListView mListView;
    private CategoryListAdapter mAdapter;
    /**
     * Holds every page loaded since the last refresh; the adapter is always given this full list.
     */
    private ArrayList<CategoryListData.Item> mListData = new ArrayList<>();

    /**
     * Set true just before each request and cleared in both callbacks, so a failure never leaves
     * loading blocked.
     */
    private boolean mIsLoading;
    private boolean mIsEnd;//数据全部结束
    /**
     * Cursor returned by the server for the next page; "" requests the first page.
     */
    private String mbook;
    private double mlai = 0;
    private double mlng = 0;
    private String mCity = "";//城市

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view returns immediately, so listeners, the location check and the first load
        // run only once per instance.
        if (mContentView != null) {
            return mContentView;
        }
        if (inflater != null) {
            mContentView = inflater.inflate(R.layout.act_order_news, container, false);

            mListView = (KNListView) mContentView.findViewById(R.id.list);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Valid positions run from 1 to getCount, mapping to adapter indices 0 to
                    // count-1. With 5 items, position 5 opens item 4, while position 6, the
                    // footer, is ignored.
                    if (mAdapter == null || position < 1 || position > mAdapter.getCount()) {
                        return;
                    }
                    // Position 0 is the list's header.
                    KN2Act.toProfileAct(getActivity(), ((CategoryListData.Item) mAdapter.getItem(position - 1)).getUserId());
                }
            });
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                    // Clears the cursor and the accumulated list before loading, so the next
                    // response becomes page one. Without a known location no request is made, a
                    // toast is shown and the refresh header is closed.
                    if (!mIsLoading) {
                        mbook = "";
                        mListData.clear();
                        LBSManager mLbsManager = KNApp.lbsManager;
                        Location location = mLbsManager != null ? mLbsManager.currentLocation : null;
                        if (mLbsManager != null && location != null) {
                            mlai = location.latitude;
                            mlng = location.longitude;
                            mCity = location.city != null ? location.city : "";
                            getData();
                        } else {
                            PinkToast.makeText(getActivity().getApplicationContext(),"定位失败，请稍后重试",Toast.LENGTH_LONG).show();
                            mListView.onRefreshComplete();
                        }
                    }
                }
            });
            mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    moreData();
                }
            });
            // Shown by KNListView when showEmptyView is called after an empty or failed load.
            View view = getActivity().getLayoutInflater().inflate(R.layout.list_empty_page, null);
            mListView.setEmptyview(view);
        }
        //title
        mTxtTitle = (TextView) mContentView.findViewById(R.id.middle_text);
        setTxtTitle(getResources().getString(R.string.nearby_title));

        if (KNApp.isShowAnimation) {
            animation();
        }
        //定位
        LBSManager mLbsManager = KNApp.lbsManager;
        Location location = mLbsManager != null ? mLbsManager.currentLocation : null;

        // The first load starts only when a location is known; otherwise a toast appears and
        // nothing is requested until the user pulls to refresh.
        if (mLbsManager != null && location != null) {
            mlai = location.latitude;
            mlng = location.longitude;
            mCity = location.city != null ? location.city : "";
            initData();
        } else {
            PinkToast.makeText(getActivity().getApplicationContext(),"定位失败，请稍后重试",Toast.LENGTH_LONG).show();
        }

        pageEvent("kksh://indexnear");

        return mContentView;
    }

    private void animation() {
        ScreenTools screenTools = ScreenTools.instance(getActivity());

        mTxtTitle.setTranslationY(-screenTools.dip2px(45));

        mTxtTitle.animate().translationY(0).setDuration(300).setStartDelay(300);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Delays 500 ms, then sets the list refreshing so the refresh listener above runs and loads
     * page one with the header visible.
     */
    private void initData() {
        if (mListView != null) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mbook = "";
                    mListView.setRefreshing();
                }
            }, 500);
        }
    }

    /**
     * load more
     */
    private void moreData() {
        // Both checks must pass: no request in flight and the server has not reported the last
        // page.
        if (!mIsLoading) {
            if (!mIsEnd) {
                getData();
            }
        }
    }

    private void getData() {
        mIsLoading = true;
        IndexApi.getNearbyData(mCity, mlai, mlng, mbook, new UICallback<IndexNearbyData>() {

            @Override
            public void onSuccess(IndexNearbyData data) {
                mIsLoading = false;
                mListView.onRefreshComplete();
                if (data == null || data.getResult() == null) {
                    mListView.showEmptyView();
                    return;
                }

                // The end flag and cursor from this page drive the next moreData call; the footer
                // is shown only while more pages remain.
                mIsEnd = data.getResult().isEnd();
                mbook = data.getResult().getMbook();

                if (!mIsEnd) {
                    mListView.showMGFootView();
                } else {
                    mListView.hideMGFootView();
                }
                if (data.getResult().getList() != null) {
                    mListData.addAll(data.getResult().getList());
                }
                // The adapter is built from the first non-empty page and then receives the
                // accumulated list through setData. An empty first page shows the empty view and
                // leaves the adapter null.
                if (mAdapter == null) {
                    if (data.getResult().getList() != null && data.getResult().getList().size() > 0) {
                        mAdapter = new CategoryListAdapter(getActivity(), data.getResult().getList());
                        mListView.setAdapter(mAdapter);
                    } else {
                        mListView.showEmptyView();
                    }
                }
                if (mAdapter != null) {
                    mAdapter.setData(mListData);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // Clearing the flag lets the next pull or scroll retry; the empty view is shown
                // even if earlier pages are displayed.
                mIsLoading = false;
                mListView.onRefreshComplete();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mListView.showEmptyView();
            }
        });
    }

    /**
     * Ignored while a load is running; otherwise it jumps to the first row so the refresh header
     * is visible, then triggers the same reload as a pull.
     */
    public void setRefreshing() {
        if (!mIsLoading) {
            mListView.getRefreshableView().setSelection(0);
            mListView.setRefreshing();
        }
    }
}
