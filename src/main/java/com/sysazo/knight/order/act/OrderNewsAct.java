/*
 * Shows a paged list of order messages with pull-to-refresh and load-more. A refresh clears the
 * list and resets the paging cursor mBook to empty, then getData requests a page. Reaching the
 * last item calls moreData, which fetches the next page only while no request is running and the
 * end has not been reported. Each successful page is appended, and its cursor and end flag are
 * stored. mIsLoading is the guard shared by both triggers, and the first load is started by a
 * delayed setRefreshing in initData.
 */
package com.sysazo.knight.order.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.order.adpater.OrderNewsAdapter;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.OrderNewsData;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.knsdk.widget.KNListView;
import com.bellano.api.UICallback;

import java.util.ArrayList;

/**
 * 订单消息
 */
public class OrderNewsAct extends KNBaseAct {
    private KNListView mListView;
    private OrderNewsAdapter mAdapter;
    /**
     * Paging cursor passed to getOrderNewsData. The empty string requests the first page, and each
     * non-empty page replaces it with the cursor the server returns.
     */
    private String mBook = "";
    /**
     * Copied from isEnd of the last non-empty page. While true, moreData fetches nothing. A
     * refresh does not reset it.
     */
    private boolean mIsEnd = false;
    /**
     * True from the start of getData until either callback runs. Refresh and load-more both check
     * it, so two requests never overlap.
     */
    private boolean mIsLoading = false;
    /**
     * Backing list handed to the adapter. A refresh clears it and each page appends to it, so the
     * list holds every page loaded since the last refresh.
     */
    private ArrayList<OrderNewsData.OrderNewsItem> mListData=new ArrayList<OrderNewsData.OrderNewsItem>();

    @Override public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.act_order_news);
        // initTitle must run before initViews, because animation() uses mLeftBtn and mTitleTxt,
        // which initTitle looks up.
        initTitle();
        initViews();
        initData();
        pageEvent();
    }

    private void initTitle(){
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);

        setKNTitle(getResources().getString(R.string.order_news_title));
        setLeftBtnInfo("", R.drawable.left_arrow);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void initViews(){
        mListView=(KNListView)findViewById(R.id.list);
        mAdapter=new OrderNewsAdapter(OrderNewsAct.this,mListData);
        final View view = getLayoutInflater().inflate(R.layout.list_empty_page, null);
        mListView.setEmptyview(view); //设置空view
        mListView.setAdapter(mAdapter);
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override public void onLastItemVisible() {
                moreData();
            }
        });
        // The footer stays hidden until a page reports that more data remains.
        mListView.hideMGFootView();
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull is ignored while a request is running. Otherwise the cursor and list are
                // reset before the fetch, so the first page replaces the old content rather than
                // being appended to it.
                if (!mIsLoading) {
                    mBook = "";
                    mListData.clear();
                    mAdapter.setData(mListData);
                    getData();
                }
            }
        });

        if(KNApp.isShowAnimation){
            animation();
        }

    }

    private void animation(){

        ScreenTools screentools = ScreenTools.instance(this);
        // Both title views start 45 dp above their place and slide down over 300 ms each. The
        // button starts after 300 ms and the title after 400 ms.
        mLeftBtn.setTranslationY(-screentools.dip2px(45));
        mTitleTxt.setTranslationY(-screentools.dip2px(45));
        mLeftBtn.animate().translationY(0).setDuration(300).setStartDelay(300);
        mTitleTxt.animate().translationY(0).setDuration(300).setStartDelay(400);

    }



    private void initData(){
        //延时触发刷新
        if (null != mListView) {
            // The refresh is posted 500 ms after creation rather than run at once in onCreate.
            mListView.postDelayed(new Runnable() {
                @Override public void run() {
                    mListView.setRefreshing();
                }
            }, 500);
        }
    }

    private void moreData() {
        if (!mIsLoading && !mIsEnd) {
            getData();
        }
    }

    private void getData(){
        mIsLoading = true;
        // The callback is anonymous, so it updates this activity's fields directly when the
        // response arrives.
        MyOrderApi.getOrderNewsData(mBook,new UICallback<OrderNewsData>() {
            @Override public void onSuccess(OrderNewsData orderNewsData) {
                mIsLoading = false;
                // The refresh indicator is stopped on success and failure alike, even when the
                // response turns out to be empty.
                mListView.onRefreshComplete();
                if (null != orderNewsData) {
                    if (null != orderNewsData.getResult()) {
                        // A missing or empty list shows the empty view and leaves mBook and mIsEnd
                        // unchanged. A null response or a null result changes nothing beyond
                        // clearing the loading state.
                        if (null != orderNewsData.getResult().getList()&&orderNewsData.getResult().getList().size()>0) {
                            if(mListData==null){
                                mListData=new ArrayList<OrderNewsData.OrderNewsItem>();
                            }
                            mListData.addAll(orderNewsData.getResult().getList());
                            mBook = orderNewsData.getResult().getMbook();
                            mIsEnd =orderNewsData.getResult().isEnd();
                            if(mAdapter==null){
                                mAdapter=new OrderNewsAdapter(OrderNewsAct.this,mListData);
                            }else{
                                mAdapter.setData(mListData);
                            }
                            // The footer is shown only while the server says more pages remain.
                            if (mIsEnd) {
                                mListView.hideMGFootView();
                            } else {
                                mListView.showMGFootView();
                            }
                        }else{
                            mListView.showEmptyView();
                        }
                    }
                }
            }

            @Override public void onFailure(int i, String s) {
                mIsLoading = false;
                mListView.onRefreshComplete();
                // The empty view is requested even when earlier pages are already listed.
                mListView.showEmptyView();
            }
        });
    }

}
