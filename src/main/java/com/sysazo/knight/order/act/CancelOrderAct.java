/*
 * Screen where the user picks or types a reason for cancelling an order and submits it. It reads
 * the order id and an accepted flag from the launching intent. It keeps the chosen reason in one
 * field, updated by the radio group and again by the submit button, and calls either the accepted
 * or the not-accepted cancel API. On success it sets RESULT_CODE and finishes, which the order
 * list checks to reload; on failure the screen stays open.
 */
package com.sysazo.knight.order.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sysazo.knight.R;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.CancelOrderData;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.knsdk.widget.KNListView;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

public class CancelOrderAct extends KNBaseAct {

	/**
	 * Request and result codes share the value 111. The order list compares the result code, not
	 * the request code.
	 */
	public final static int REQUEST_CODE = 111;
	public final static int RESULT_CODE = 111;
	public static final String ORDERID_TAG = "orderId";
	public static final String IS_ACCEPT = "isAccept";
	RadioGroup radioGroup;
	EditText et_other;
	KNListView list;
	String reason;
	String orderId;
	boolean isAccept;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_bill);
		if (getIntent() != null) {
			// Without these extras, orderId stays null and isAccept stays false, so the
			// not-accepted cancel path is taken.
			orderId = getIntent().getStringExtra(ORDERID_TAG);
			isAccept = getIntent().getBooleanExtra(IS_ACCEPT, false);
		}
		initView();
		initData();
		initAction();
		pageEvent();
	}

	public static void start(String orderId, boolean isAccept, Activity startingActivity) {
		Intent intent = new Intent(startingActivity, CancelOrderAct.class);
		intent.putExtra(CancelOrderAct.ORDERID_TAG, orderId);
		intent.putExtra(CancelOrderAct.IS_ACCEPT, isAccept);
		startingActivity.startActivityForResult(intent, CancelOrderAct.REQUEST_CODE);
	}

	private void initAction() {
		// The text field starts disabled and is enabled only while the other option is checked.
		et_other.setEnabled(false);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == R.id.radio_other) {
					et_other.setEnabled(true);
					// The text is read at the moment of switching, so it holds only what was typed
					// earlier; the submit button reads it again.
					reason = et_other.getText().toString();
				} else {
					et_other.setEnabled(false);
					RadioButton rb = (RadioButton) findViewById(radioButtonId);
					reason = rb.getText().toString();
				}
			}
		});
	}

	private void cancelAcceptOrder() {
		MyOrderApi.cancelAcceptOrder(orderId, reason, new UICallback<CancelOrderData>() {
			@Override public void onSuccess(CancelOrderData cancelOrderData) {
				// Setting RESULT_CODE before finishing is what lets the calling list reload.
				setResult(RESULT_CODE);
				finish();
			}

			@Override public void onFailure(int errCode, String msg) {

			}
		});
	}

	private void cancelNoAcceptOrder() {
		MyOrderApi.cancelNoAcceptOrder(orderId, reason, new UICallback<CancelOrderData>() {
			@Override public void onSuccess(CancelOrderData cancelOrderData) {
				setResult(RESULT_CODE);
				finish();
			}

			@Override public void onFailure(int errCode, String msg) {

			}
		});
	}

	private void initData() {
	}

	private void initView() {
		mLeftBtn = (TextView) findViewById(R.id.left_btn);
		mTitleTxt = (TextView) findViewById(R.id.middle_text);
		setKNTitle(getResources().getString(R.string.cancel_bill_reason));
		setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		mRightBtn = (TextView) findViewById(R.id.btn_right);
		mRightBtn.setText(R.string.commit);
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// For the other option, the typed text replaces the stored reason at submit time.
				// An empty reason is then rejected with a toast and no request is sent.
				if (radioGroup.getCheckedRadioButtonId() == R.id.radio_other) {
					reason = et_other.getText().toString();
				}
				if (TextUtils.isEmpty(reason)) {
					PinkToast.makeText(getApplicationContext(), getString(R.string.please_enter_reason), 1).show();
					return;
				}

				// The accepted flag from the intent chooses which cancel endpoint is called.
				if (isAccept) {
					cancelAcceptOrder();
				} else {
					cancelNoAcceptOrder();
				}

			}
		});

		et_other = (EditText) findViewById(R.id.et_other);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		// Seeds the reason from the button the layout checks at start, so submitting without
		// touching the group still sends a reason.
		RadioButton rb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
		reason = rb.getText().toString();
	}
}
