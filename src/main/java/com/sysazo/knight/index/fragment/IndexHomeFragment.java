/*
 * Shows the home screen: a title bar with a guide button, a pull-to-refresh list of items and,
 * above the list, a header of category tiles paged eight at a time. A pull calls requestData,
 * which reads the current location from KNApp's LBS manager and rebuilds the header and adapter
 * from the response; the first pull starts one second after the view is built. Reaching the last
 * item calls requestMore, which sends the stored mbook and appends the next page. The shared
 * isRequesting flag lets only one request run at a time, while mbook and hasMore carry paging
 * state from one response to the next.
 */
package com.sysazo.knight.index.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.index.act.CategoryListAct;
import com.sysazo.knight.index.adapter.IndexHomeListAdapter;
import com.sysazo.knight.index.api.IndexHomeApi;
import com.sysazo.knight.index.data.IndexHomeData;
import com.sysazo.knight.index.widget.IndexHomeCategoryView;
import com.sysazo.knight.utils.KN2Uri;
import com.cyvolia.knsdk.fragment.KNBaseFragment;
import com.cyvolia.knsdk.widget.KNListView;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.UICallback;
import com.bellano.view.AutoScrollCustomViewPager;
import com.bellano.view.MGWebImageView;
import com.brivazo.utils.MGVegetaGlass;

import java.util.ArrayList;
import java.util.List;

public class IndexHomeFragment extends KNBaseFragment implements IndexHomeCategoryView.OnItemClickListener {
    /**
     * Kept across onCreateView calls, so the layout and its list are built only once per fragment
     * instance.
     */
    View contentView;
    KNListView listView;
    /**
     * Value from the last successful response, sent back by requestMore. It starts empty.
     */
    String mbook = "";
    /**
     * Read when the last item becomes visible, to decide whether to request another page or hide
     * the footer.
     */
    boolean hasMore = false;
    /**
     * Set when either request starts and cleared in both of that request's callbacks. While it is
     * true, pulls end at once, and last-item events and setRefreshing do nothing.
     */
    boolean isRequesting = false;
    AutoScrollCustomViewPager category;
    MGWebImageView imageView;
    View head;
    IndexHomeListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the existing view, so initView, initData and the page event run only
        // on the first call, and the list keeps its adapter and header.
        if (contentView != null) {
            return contentView;
        }
        contentView = inflater.inflate(R.layout.fragment_index_home, container, false);

        initView();
        initData();

        pageEvent("kksh://indexhome");

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // head stays null until a response with categories arrives. Removing the header before
        // adding it keeps the list from holding two copies.
        if (head != null) {
            listView.getRefreshableView().removeHeaderView(head);
            listView.getRefreshableView().addHeaderView(head);
        }
    }

    private void initData() {
        if (listView != null) {
            // Starts the first load 1000 ms after the view is built. setRefreshing puts the list
            // into its refreshing state, which calls the onRefresh listener set in initView and so
            // requestData.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing();
                }
            }, 1000l);
        }
    }

    /**
     * Always installs a new adapter, so pages appended by requestMore are dropped on refresh. A
     * null or empty list still yields an adapter over an empty list, so adapter is non-null after
     * any successful first load, and requestMore's addData needs that.
     */
    private void injectList(ArrayList<IndexHomeData.Item> list) {
        if (list != null && list.size() > 0) {

            adapter = new IndexHomeListAdapter(getActivity(), list);
            listView.setAdapter(adapter);
        } else {
            adapter = new IndexHomeListAdapter(getActivity(), new ArrayList<IndexHomeData.Item>());
            listView.setAdapter(adapter);
        }

    }

    /**
     * A null or empty list changes nothing, and any earlier header stays. The header is inflated
     * and attached only the first time; later calls reuse it and rebuild the pager pages.
     */
    private void injectCateogry(final ArrayList<IndexHomeData.Category> categories) {
        if (categories != null && categories.size() > 0) {
            if (head == null) {
                head = getActivity().getLayoutInflater().inflate(R.layout.index_home_head, null);
                listView.getRefreshableView().addHeaderView(head);
            }
            category = (AutoScrollCustomViewPager) head.findViewById(R.id.category);

            category.setAuto(false);
            category.setIndicatorImg(R.drawable.index_home_ico_green);
            category.setIndicatorUnselectBg(R.drawable.index_home_ico_black);

            // eight categories per page
            int page = categories.size() / 8;
            // Rounds up. With 17 categories, 17 / 8 gives 2 full pages, and the remainder 1 adds a
            // third.
            if (categories.size() % 8 > 0) {
                page++;
            }
            category.initData(page, new AutoScrollCustomViewPager.IFragmentItem() {
                @Override
                public View getView(int position) {
                    // Each pager page gets its own slice of up to eight categories and reports
                    // clicks to this fragment's onItemClick.
                    IndexHomeCategoryView view = new IndexHomeCategoryView(getActivity(), getCategories(categories, position), IndexHomeFragment.this);
                    return view;
                }
            });
        }

    }

    /**
     * Copies indices position*8 through position*8+7, stopping at the end of the list. For
     * position 2 of 17 items, only index 16 is returned.
     */
    private List<IndexHomeData.Category> getCategories(ArrayList<IndexHomeData.Category> list, int position) {
        List<IndexHomeData.Category> temp = new ArrayList<>();
        for (int i = position * 8; i < (position + 1) * 8 && i < list.size(); i++) {
            temp.add(list.get(i));
        }
        return temp;
    }

    private void initView() {
        // Assigns the inherited title fields first, because animation() below reads them.
        mRightBtn = (TextView) contentView.findViewById(R.id.btn_right);
        mImgTitle = (ImageView) contentView.findViewById(R.id.mImgTitle);
        setImgTitle(R.drawable.index_home_ico_title);
        setRightBtnTitle(getActivity().getString(R.string.guide_line));
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    KN2Uri.toUriAct(getActivity(), "http://www.service.example/webapp/userguide");
                }
            }
        });

        listView = (KNListView) contentView.findViewById(R.id.listview);
        listView.getRefreshableView().setVerticalScrollBarEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a request is running is ended without loading. Both callbacks clear
                // the flag.
                if (!isRequesting) {
                    requestData();
                } else {
                    // The pull's refreshing state is ended in a posted runnable rather than inside
                    // the listener call itself.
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
                // Ignored while a request runs. Otherwise the footer shows and the next page loads
                // only when the last response set hasMore.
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

        View Empty = getActivity().getLayoutInflater().inflate(R.layout.list_empty_page, null);
        listView.setEmptyview(Empty);
        if (KNApp.isShowAnimation) {
            animation();
        }
    }

    private void animation() {
        ScreenTools mScreenTools = ScreenTools.instance(getActivity());
        // Both views start 45 dp above their place and slide down over 300 ms. The button's 400 ms
        // delay makes it follow the title by 100 ms.
        mImgTitle.setTranslationY(-mScreenTools.dip2px(45));
        mRightBtn.setTranslationY(-mScreenTools.dip2px(45));
        mImgTitle.animate().translationY(0.0f).setDuration(300l).setStartDelay(300l);
        mRightBtn.animate().translationY(0.0f).setDuration(300l).setStartDelay(400l);
    }

    private void requestData() {
        // Set before anything else, so a pull or a last-item event arriving during the call cannot
        // start a second request.
        isRequesting = true;
        String lat = "";
        String lon = "";
        String city = "";
        LBSManager lbs = KNApp.lbsManager;
        // Coordinates and city stay "" when there is no manager, no location or no city. latitude
        // + "" turns the number into its decimal text.
        Location currentLocation = lbs != null ? lbs.currentLocation : null;
        if (lbs != null && currentLocation != null) {
            lat = currentLocation.latitude + "";
            lon = currentLocation.longitude + "";
            if (currentLocation.city != null) {
                city = currentLocation.city;
            } else {
                city = "";
            }
        }
        // Sends an empty mbook whatever the stored value is, so this always fetches the first
        // page.
        IndexHomeApi.getHomeData(city, lat, lon, "", new UICallback<IndexHomeData>() {

            @Override
            public void onSuccess(IndexHomeData response) {
                // The flag is cleared before the activity check. A response that arrives after the
                // screen closed therefore does not leave later requests blocked, although the
                // refresh indicator is then left as it is.
                isRequesting = false;
                if (response == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                listView.onRefreshComplete();
                mbook = response.getResult().getMbook();
                hasMore = response.getResult().isHasMore();
                // The empty view shows when both lists are null or empty. Otherwise injectCateogry
                // runs, and it rebuilds the header only when categories has items.
                if (response.getResult().getList() == null && response.getResult().getCategories() == null){
                    listView.showEmptyView();
                } else if ((response.getResult().getList() == null || response.getResult().getList().size() == 0)
                        && (response.getResult().getCategories() == null || response.getResult().getCategories().size() == 0)){
                    listView.showEmptyView();
                } else {
                    injectCateogry(response.getResult().getCategories());
                }

                // Runs in every branch, so even an empty response replaces the adapter and clears
                // the items shown before.
                injectList(response.getResult().getList());
                if (response.getResult().isHasMore()) {
                    listView.showMGFootView();
                } else {
                    listView.hideMGFootView();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure ends the pull and shows the empty view, but keeps the adapter, header,
                // mbook and hasMore from the last success.
                isRequesting = false;
                listView.onRefreshComplete();
                listView.showEmptyView();
            }
        });
    }

    /**
     * Uses the same location lookup as requestData, but sends the stored mbook and appends to the
     * existing adapter instead of replacing it.
     */
    private void requestMore() {
        isRequesting = true;
        String lat = "";
        String lon = "";
        String city = "";
        LBSManager lbs = KNApp.lbsManager;
        Location currentLocation = lbs != null ? lbs.currentLocation : null;
        if (lbs != null && currentLocation != null) {
            lat = currentLocation.latitude + "";
            lon = currentLocation.longitude + "";
            if (currentLocation.city != null) {
                city = currentLocation.city;
            } else {
                city = "";
            }
        }
        IndexHomeApi.getHomeData(city, lat, lon, mbook, new UICallback<IndexHomeData>() {
            @Override
            public void onSuccess(IndexHomeData response) {
                // Stores the next mbook and hasMore, then appends the new items to the adapter
                // that the last requestData built.
                isRequesting = false;
                mbook = response.getResult().getMbook();
                hasMore = response.getResult().isHasMore();
                adapter.addData(response.getResult().getList());

            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed page keeps mbook and hasMore as they were, so reaching the last item
                // again retries the same page.
                isRequesting = false;
            }
        });
    }


    private void scaleUpAnimation(View view, String categoryId, String title) {
        // The new screen grows from zero size at the centre of the tapped view, half its width and
        // half its height.
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0);

        startNewAcitivity(options, categoryId, title);
    }

    private void startNewAcitivity(ActivityOptionsCompat options, String categoryId, String title) {
        // CategoryListAct receives the id under "categoryId" and the title under "categoryName".
        Intent intent = new Intent(getActivity(), CategoryListAct.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", title);
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }


    @Override
    public void onItemClick(View view, String categoryId, String title) {
        // Records an event with the tapped categoryId before the transition starts.
        MGVegetaGlass.instance().event("102", "categoryId", categoryId);
        scaleUpAnimation(view, categoryId, title);
    }

    /**
     * Public way to reload. It scrolls the list to the top and starts a pull, which leads to
     * requestData; it does nothing while a request runs.
     */
    public void setRefreshing() {
        if (!isRequesting) {
            listView.getRefreshableView().setSelection(0);
            listView.setRefreshing();
        }
    }
}
