/*
 * Shows the seller's orders in a pull-to-refresh list and lets the seller act on them. A refresh
 * calls requestData, which always asks for the first page with an empty cursor and replaces the
 * adapter. Reaching the last row calls requestMore, which sends the stored mbook cursor and
 * appends the reply. The isRequesting flag and the requestSeq counter keep the two kinds of
 * request from overlapping or overwriting each other. Accept and cancel actions come in from the
 * adapter through SellerOrderActions; each calls MyOrderApi and, on success, reloads the first
 * page, as do the two handled activity results.
 */
package com.sysazo.knight.order.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.order.adpater.SellerOrderListAdapter;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.AcceptCancelOrderData;
import com.sysazo.knight.order.data.AcceptOrderData;
import com.sysazo.knight.order.data.OrderListData;
import com.sysazo.knight.order.data.RejectCancelOrderData;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.knsdk.widget.KNListView;
import com.bellano.api.UICallback;

public class SellerOrderListAct extends KNBaseAct implements SellerOrderListAdapter.SellerOrderActions {

    /**
     * Null until the first non-empty first page arrives; each such page builds a new adapter, so
     * any appended pages are dropped.
     */
    SellerOrderListAdapter adapter;
    KNListView list;
    /**
     * Starts true so a last-item event before any reply loads nothing; each reply then overwrites
     * it.
     */
    boolean isEnd = true;
    /**
     * Paging cursor for requestMore. The first page always sends "" instead and then stores the
     * cursor from its reply.
     */
    String mbook = "";
    /**
     * Set at the start of either request and cleared in its callbacks. Both list listeners check
     * it, so a pull-to-refresh and a load-more are never started together.
     */
    boolean isRequesting = false;
    /**
     * Incremented by each first-page request, so a load-more reply started before it is dropped.
     */
    int requestSeq = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        initData();
        initAction();
        // pageview event
        pageEvent();
    }

    private void initAction() {
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a request is in flight no new one starts. onRefreshComplete is posted to
                // the view's queue so the pulled header still gets released.
                if (!isRequesting) {
                    requestData();
                } else {
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            list.onRefreshComplete();
                        }
                    });
                }
            }
        });
        list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A load-more starts only when idle and the last reply said more pages exist;
                // otherwise the footer is hidden.
                if (!isRequesting) {
                    if (!isEnd) {
                        requestMore();
                        list.showMGFootView();
                    } else {
                        list.hideMGFootView();
                    }
                }
            }
        });
    }

    private void requestMore() {
        isRequesting = true;
        // Example: seq captures 3, then a pull-to-refresh raises requestSeq to 4, so this reply is
        // ignored. Its older cursor and items never reach the new list, and isRequesting is left
        // for the first-page reply to clear.
        final int seq = requestSeq;
        MyOrderApi.getSellerOrderList(mbook, new UICallback<OrderListData>() {
            @Override
            public void onSuccess(OrderListData orderListData) {
                if (seq != requestSeq) return;
                isRequesting = false;
                // The cursor and end flag are stored before items are appended, so the next
                // last-item event asks for the page after this one.
                mbook = orderListData.getResult().mbook;
                isEnd = orderListData.getResult().isEnd;
                adapter.addData(orderListData.getResult().list);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (seq != requestSeq) return;
                isRequesting = false;
            }
        });
    }

    private void initData() {
        // The first load starts 500 ms after creation by putting the list into refreshing state;
        // this goes through the refresh listener set in initAction and so reaches requestData.
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setRefreshing();
            }
        }, 500);
    }

    private void requestData() {
        isRequesting = true;
        // Raising the counter makes any load-more reply still in flight fail its seq check.
        requestSeq++;
        MyOrderApi.getSellerOrderList("", new UICallback<OrderListData>() {
            @Override
            public void onSuccess(OrderListData orderListData) {
                // Replies that arrive after the activity started finishing do not touch the views.
                if (!isFinishing()) {
                    isRequesting = false;
                    list.onRefreshComplete();
                    mbook = orderListData.getResult().mbook;
                    isEnd = orderListData.getResult().isEnd;
                    // Only a non-null, non-empty list replaces the adapter; otherwise the empty
                    // page set in initView is shown instead.
                    if (orderListData.getResult().list != null &&
                            orderListData.getResult().list.size() > 0) {
                        adapter = new SellerOrderListAdapter(SellerOrderListAct.this,
                                orderListData.getResult().list);
                        adapter.setSellerOrderActions(SellerOrderListAct.this);
                        list.setAdapter(adapter);
                    } else {
                        list.showEmptyView();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (!isFinishing()) {
                    isRequesting = false;
                    list.onRefreshComplete();
                    // A failed first page also shows the empty page, without any error text.
                    list.showEmptyView();
                }
            }
        });
    }

    private void initView() {
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        setKNTitle(getResources().getString(R.string.my_seller_list));
        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (KNListView) findViewById(R.id.list);
        list.getRefreshableView().setDividerHeight(0);
        View view = getLayoutInflater().inflate(R.layout.list_empty_page, null);
        list.setEmptyview(view);
        // The title-bar slide-in runs only when KNApp.isShowAnimation is set.
        if (KNApp.isShowAnimation) {
            animation();
        }
    }

    private void animation() {
        ScreenTools screenTools = ScreenTools.instance(this);
        // Both title views start 45 dp above their place and slide down over 300 ms; the title
        // starts 100 ms after the back button.
        mLeftBtn.setTranslationY(-screenTools.dip2px(45));
        mTitleTxt.setTranslationY(-screenTools.dip2px(45));
        mLeftBtn.animate().translationY(0).setDuration(300).setStartDelay(300);
        mTitleTxt.animate().translationY(0).setDuration(300).setStartDelay(400);
    }

    @Override
    public void rejectOrder(String orderId) {
        // Rejecting makes no API call here; it only opens RejectOrderAct for this order.
        RejectOrderAct.start(orderId, this);
    }

    @Override
    public void acceptOrder(String orderId) {
        // An empty or null id returns before the progress indicator is shown.
        if (TextUtils.isEmpty(orderId))
            return;
        showProgress();
        MyOrderApi.acceptOrder(orderId, new UICallback<AcceptOrderData>() {
            @Override
            public void onSuccess(AcceptOrderData cancelOrderData) {
                hideProgress();
                // On success the first page is reloaded so the order shows its new status; a
                // failure only hides progress and leaves the list as it was.
                requestData();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                hideProgress();
            }
        });
    }

    @Override
    public void acceptCancelOrder(String orderId) {
        // Same flow as acceptOrder, but through the accept-cancel API.
        if (TextUtils.isEmpty(orderId))
            return;
        showProgress();
        MyOrderApi.acceptCancelOrder(orderId, new UICallback<AcceptCancelOrderData>() {
            @Override
            public void onSuccess(AcceptCancelOrderData cancelOrderData) {
                hideProgress();
                requestData();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                hideProgress();
            }
        });
    }

    @Override
    public void rejectCancelOrder(String orderId) {
        // Same flow as acceptOrder, but through the reject-cancel API.
        if (TextUtils.isEmpty(orderId))
            return;
        showProgress();
        MyOrderApi.rejectCancelOrder(orderId, new UICallback<RejectCancelOrderData>() {
            @Override
            public void onSuccess(RejectCancelOrderData cancelOrderData) {
                hideProgress();
                requestData();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                hideProgress();
            }
        });
    }

    @Override
    public void onItemClick(String orderId) {
        OrderDetailAct.start(orderId, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 222 and 999 both reload the first page; any other code changes nothing.
        if (resultCode == 222) {
            requestData();
        } else if (resultCode == 999) {
            requestData();
        }
    }
}
