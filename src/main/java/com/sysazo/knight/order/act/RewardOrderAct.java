/*
 * Lets the user give a reward for an existing order and pay it. Callers open it through start,
 * which passes the order id and waits for a result. The user enters an amount and picks a reason
 * from a radio group, or types one into the "other" field, which is enabled only while that option
 * is checked. Commit creates a reward order, then opens the payment cashier with the returned pay
 * id. Only a successful payment sets RESULT_CODE and closes the screen. The reason field is shared
 * by initView, the radio listener and rewardOrder.
 */
package com.sysazo.knight.order.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.CreateRewardOrderData;
import com.sysazo.knight.utils.PriceTextWatcher;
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

public class RewardOrderAct extends KNBaseAct {

    /**
     * Intent extra key for the order being rewarded.
     */
    public static final String ORDERID_TAG = "orderId";

    /**
     * start uses this request code; a successful payment returns RESULT_CODE, so callers match
     * both values (333).
     */
    public static final int REQUEST_CODE = 333;
    public static final int RESULT_CODE = 333;

    KNListView list;
    EditText et_money, et_other;
    RadioGroup radioGroup;

    /**
     * Null when the extra is missing, in which case rewardOrder validates the input but sends
     * nothing.
     */
    String orderId;
    /**
     * Holds the checked button's label, or the "other" field's text; initView sets it first, then
     * the radio listener and rewardOrder update it.
     */
    String reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_bill);
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra(ORDERID_TAG);
        }
        // initView must run before initAction, which uses et_other and radioGroup.
        pageEvent();
        initView();
        initData();
        initAction();
    }



    /**
     * @param orderid
     * @param activity
     * @Description: 启动奖赏页面
     */
    public static void start(String orderid, Activity activity) {
        // Started for a result so the caller can learn of a successful payment through
        // onActivityResult.
        Intent intent = new Intent(activity,RewardOrderAct.class);
        intent.putExtra(RewardOrderAct.ORDERID_TAG,orderid);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void initAction() {
        // The "other" field stays disabled until radio_other is checked.
        et_other.setEnabled(false);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = radioGroup.getCheckedRadioButtonId();
                if (id == R.id.radio_other) {
                    et_other.setEnabled(true);
                    // The "other" text read here may still be empty; rewardOrder reads it again at
                    // submit time, so later typing is included.
                    reason = et_other.getText().toString();
                } else {
                    et_other.setEnabled(false);
                    RadioButton radioButton = (RadioButton) findViewById(id);
                    reason = radioButton.getText().toString();
                }
            }
        });
    }

    private void rewardOrder() {
        String price = et_money.getText().toString();
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == R.id.radio_other) {
            reason = et_other.getText().toString();
        }
        // An empty amount is reported first, then an empty reason; both messages use the long
        // toast duration.
        if (TextUtils.isEmpty(price)) {
            PinkToast.makeText(getApplicationContext(), getString(R.string.please_enter_money), 1).show();
        } else if (TextUtils.isEmpty(reason)) {
            PinkToast.makeText(getApplicationContext(), getString(R.string.please_enter_reason), 1).show();
        } else if(!TextUtils.isEmpty(orderId)){
            MyOrderApi.createRewardOrder(orderId, price, reason, new UICallback<CreateRewardOrderData>() {
                @Override
                public void onSuccess(CreateRewardOrderData createRewardOrderData) {
                    // The pay id from the created reward order goes straight to the cashier; a
                    // failed request shows nothing.
                    gotoCash(createRewardOrderData.getResult().payId);
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
    }

    private void gotoCash(String payId) {
        final OnPayListener listener = new OnPayListener() {
            @Override
            public void onPayFinished(Context context, PaymentResult paymentResult) {
                ResultStatus resKey = paymentResult.resultStatus;
                String payType = (paymentResult.payType.ordinal() + 1) + "";
                switch (resKey) {
                    case SUCCESS:
                        // Only success leaves the screen; failure and cancel keep it open so the
                        // user can try again.
                        setResult(RESULT_CODE);
                        finish();
                        break;
                    case FAIL:

                        break;
                    case CANCEL:

                        break;
                    default:
                        break;
                }
            }
        };
       // Payment user info combines the user id and sign with the "freePassWordEnable" preference,
       // which defaults to true; when the SDK asks for a refresh, the user manager renews the
       // sign.
       UserInfo userInfo =  new UserInfo(KNUserManager.getInstance(this).getUserId(), KNUserManager.getInstance(this).getSign(),
                MGPreferenceManager.instance()
                        .getBoolean("freePassWordEnable", true),
                new UserInfo.OnNeedRefreshListener() {
                    @Override
                    public void refresh() {
                        KNUserManager.getInstance(RewardOrderAct.this).refreshSign();
                    }
                });
        if (listener != null) {
            // Opens the cashier for this pay id; the result comes back through listener.
            SDKInstance.gotoCashierDesk(this, payId, 0, PayType.Other, "sysazo", listener, userInfo);
        }
    }

    private void initData() {

    }

    private void initView() {
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        setKNTitle(getResources().getString(R.string.reward));
        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // mRightBtn is looked up again under btn_right, replacing the right_btn view found above,
        // and becomes the commit button.
        mRightBtn = (TextView) findViewById(R.id.btn_right);
        mRightBtn.setText(R.string.commit);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardOrder();
            }
        });
        et_money = (EditText) findViewById(R.id.et_money);
        // The amount field's input passes through PriceTextWatcher.
        et_money.addTextChangedListener(new PriceTextWatcher(this,et_money,null));
        et_other = (EditText) findViewById(R.id.et_other);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // The starting reason is the label of the button checked in the layout, so the group needs
        // a default checked button.
        RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        reason = radioButton.getText().toString();
    }
}
