/*
 * Screen that lists the buyer's orders with pull-to-refresh and paging, and routes each row action
 * from the adapter to cancellation, completion, detail or payment. A refresh calls requestData,
 * which asks with an empty cursor and replaces the adapter. Reaching the last row calls
 * requestMore, which sends the saved mbook cursor and appends the rows it gets back. Both
 * listeners check the shared isRequesting flag before starting a request, and every successful
 * response overwrites mbook and isEnd. Cancel, finish and payment outcomes lead back to a fresh
 * first-page load.
 */
package com.sysazo.knight.order.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronex.utils.MGPreferenceManager;
import com.ixronex.utils.ScreenTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.order.adpater.BuyerOrderListAdapter;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.FinishOrderData;
import com.sysazo.knight.order.data.OrderListData;
import com.sysazo.knight.widget.KNDialog;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.knsdk.widget.KNListView;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpaysdk.data.model.PayType;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.mgjpaysdk.instance.SDKInstance;

public class BuyerOrderListAct extends KNBaseAct implements BuyerOrderListAdapter.BuyerOrderActions {

	BuyerOrderListAdapter adapter;
	KNListView list;
	/**
	 * Starts true so no paging happens and the footer stays hidden until a response reports that
	 * more pages exist.
	 */
	boolean isEnd = true;
	/**
	 * Paging cursor returned by the server. requestMore sends it back to get the next page, while
	 * requestData ignores it, asks with "", and then overwrites it.
	 */
	String mbook = "";
	Handler handler;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		handler = new Handler();
		initView();
		initData();
		initAction();
		pageEvent();
	}

	private void initAction() {
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during an in-flight request does not start a second one; it only ends the
				// pull indicator.
				if (!isRequesting) {
					requestData();
				} else {
					list.post(new Runnable() {
						@Override public void run() {
							list.onRefreshComplete();
						}
					});
				}
			}
		});

		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override public void onLastItemVisible() {
				if (!isRequesting) {
					// Loads the next page only when no request is running and the last response
					// did not report the end; otherwise the loading footer is hidden.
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

	/**
	 * Set before each list request and cleared in both success and failure, so a failed page does
	 * not block later refreshes.
	 */
	boolean isRequesting = false;

	private void requestMore() {
		isRequesting = true;
		MyOrderApi.getBuyerOrderList(mbook, new UICallback<OrderListData>() {
			@Override public void onSuccess(OrderListData orderListData) {
				isRequesting = false;
				// The new cursor and end flag are stored before the rows are appended, so the next
				// scroll to the bottom continues from this page.
				mbook = orderListData.getResult().mbook;
				isEnd = orderListData.getResult().isEnd;
				adapter.addData(orderListData.getResult().list);
			}

			@Override public void onFailure(int errCode, String msg) {
				isRequesting = false;
			}
		});
	}

	private void initData() {
		list.postDelayed(new Runnable() {
			@Override public void run() {
				// Enters the refresh state half a second after creation. The refresh listener then
				// runs requestData, so the first page loads through the same path as a user pull.
				list.setRefreshing();
			}
		}, 500);
	}

	private void requestData() {
		isRequesting = true;
		MyOrderApi.getBuyerOrderList("", new UICallback<OrderListData>() {
			@Override public void onSuccess(OrderListData orderListData) {
				// A response arriving while the activity is finishing is dropped without touching
				// any views.
				if (!isFinishing()) {
					isRequesting = false;
					list.onRefreshComplete();
					mbook = orderListData.getResult().mbook;
					isEnd = orderListData.getResult().isEnd;
					// A non-empty page builds a new adapter, dropping any rows appended by
					// requestMore. A null or empty list shows the empty view instead.
					if (orderListData.getResult().list != null && orderListData.getResult().list.size() > 0) {
						adapter = new BuyerOrderListAdapter(BuyerOrderListAct.this, orderListData.getResult().list);
						adapter.setBuyerOrderActions(BuyerOrderListAct.this);
						list.setAdapter(adapter);
					} else {
						list.showEmptyView();
					}
				}

			}

			@Override public void onFailure(int errCode, String msg) {
				if (!isFinishing()) {
					isRequesting = false;
					list.onRefreshComplete();
					list.showEmptyView();
				}

			}
		});
	}

	private void initView() {
		mLeftBtn = (TextView) findViewById(R.id.left_btn);
		mTitleTxt = (TextView) findViewById(R.id.middle_text);
		setKNTitle(getResources().getString(R.string.my_serve_list));
		setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		list = (KNListView) findViewById(R.id.list);
		list.getRefreshableView().setDividerHeight(0);
		View view = getLayoutInflater().inflate(R.layout.list_empty_page, null);
		list.setEmptyview(view);
		// The header slide-in runs only when the app-wide animation flag is set.
		if (KNApp.isShowAnimation) {
			animation();
		}

	}

	private void animation() {
		ScreenTools screenTools = ScreenTools.instance(this);
		// Both header views start 45dp above their place and slide down over 300ms, the title
		// starting 100ms after the back button.
		mLeftBtn.setTranslationY(-screenTools.dip2px(45));
		mTitleTxt.setTranslationY(-screenTools.dip2px(45));
		mLeftBtn.animate().translationY(0).setDuration(300).setStartDelay(300);
		mTitleTxt.animate().translationY(0).setDuration(300).setStartDelay(400);
	}

	@Override public void cancelNoAcceptOrder(String orderId) {
		CancelOrderAct.start(orderId, false, this);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cancel screen's result code reloads at once, 333 reloads after 500ms, and 444
		// reloads at once; any other code leaves the list as it is.
		if (resultCode == CancelOrderAct.RESULT_CODE) {
			requestData();
		} else if (resultCode == 333) {
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					requestData();
				}
			}, 500);
		} else if (resultCode == 444) {
			requestData();
		}
	}

	@Override public void cancelAcceptOrder(String orderId) {
		CancelOrderAct.start(orderId, true, this);
	}

	@Override public void finishOrder(final String orderId) {
		// Completion first asks for confirmation in a dialog that back and outside touches cannot
		// dismiss; only the positive button submits.
		KNDialog.Builder builder = new KNDialog.Builder(this).setMessageText(
				"\u5b8c\u6210\u4efb\u52a1\u540e,\u670d\u52a1\u8d39\u5c06\u76f4\u63a5\u6253\u5165\u80fd\u529b\u8005\u8d26\u6237\u4e2d\u3002")
				.setPositiveButtonText("\u786e\u5b9a")
				.setNegativeButtonText("\u53d6\u6d88")
				.setOnButtonClickListener(new KNDialog.OnButtonClickListener() {

					@Override public void onPositiveButtonClick(Dialog dialog) {
						dialog.dismiss();
						submitFinishOrder(orderId);
					}

					@Override public void onNegativeNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		Dialog mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	private void submitFinishOrder(final String orderId) {
		// An empty or null id shows a toast and sends no request.
		if (TextUtils.isEmpty(orderId)) {
			PinkToast.makeText(getApplicationContext(), "\u8ba2\u5355\u53f7\u4e3a\u7a7a\uff0c\u8ba2\u5355\u65e0\u6548",
					1).show();
		} else {
			showProgress();
			MyOrderApi.finishOrder(orderId, new UICallback<FinishOrderData>() {
				@Override public void onSuccess(FinishOrderData cancelOrderData) {
					hideProgress();
					// On success the whole first page is reloaded, so the list reflects the server
					// after completion.
					requestData();
				}

				@Override public void onFailure(int errCode, String msg) {
					hideProgress();
				}
			});
		}
	}

	@Override public void onItemClick(String orderId) {
		OrderDetailAct.start(orderId, this);
	}

	@Override public void pay(final String payId) {
		OnPayListener onPayListener = new OnPayListener() {
			@Override public void onPayFinished(Context context, PaymentResult result) {
				ResultStatus status = result.resultStatus;
				com.brivazo.mgjpaysdk.data.sys.PayType payType = result.payType;
				String code = String.valueOf(payType.ordinal() + 1);

				// Any status other than SUCCESS leaves the list unchanged. The reload goes through
				// setRefreshing, so it passes the refresh listener's isRequesting check.
				switch (status) {
					case SUCCESS:
						// reload the list after a successful payment
						list.postDelayed(new Runnable() {
							@Override public void run() {
								list.setRefreshing();
							}
						}, 500);
						break;
					default:
						break;
				}

			}
		};

		// The payment identity is built from the stored user id and sign. The free-password
		// preference defaults to true when unset, and the SDK can ask for a new sign through
		// refreshSign.
		UserInfo userInfo = new UserInfo(KNUserManager.getInstance(this).getUserId(),
				KNUserManager.getInstance(this).getSign(), MGPreferenceManager.instance().getBoolean("freePassWordEnable", true),
				new UserInfo.OnNeedRefreshListener() {
					@Override public void refresh() {
						KNUserManager.getInstance(BuyerOrderListAct.this).refreshSign();
					}
				});

		if (onPayListener != null) {
			SDKInstance.gotoCashierDesk(this, payId, 0, PayType.Other, "YOUR_APP_ID", onPayListener, userInfo);

		}

	}
}
