/*
 * Screen for rejecting an order with a reason. The user picks a preset reason from a radio group,
 * or the "other" option with free text. reason holds the text of the selected button and is
 * re-read from et_other at submit time when "other" is checked. start launches the screen for a
 * result with REQUEST_CODE. A successful rejectOrder call sets RESULT_CODE and finishes.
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
import com.sysazo.knight.order.data.RejectOrderData;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.knsdk.widget.KNListView;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

/**
 * 拒绝订单
 */
public class RejectOrderAct extends KNBaseAct {

    /**
     * The request and result codes share the value 222.
     */
    public static final int REQUEST_CODE = 222;
    public static final int RESULT_CODE = 222;
    public static final String ORDERID_TAG = "orderId";
    KNListView list;
    EditText et_other;
    RadioGroup radioGroup;
    String orderId,reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_bill);
        if(getIntent()!=null){
            orderId=getIntent().getStringExtra(ORDERID_TAG);
        }
        initView();
        initData();
        // initAction must run after initView, because it uses et_other and radioGroup, which
        // initView looks up.
        initAction();
        pageEvent();
    }

    /**
     * Puts orderId under ORDERID_TAG and starts this screen for a result, so the caller's
     * onActivityResult receives REQUEST_CODE.
     */
    public static void start(String orderId, Activity startingActivity) {
        Intent intent = new Intent(startingActivity, RejectOrderAct.class);
        intent.putExtra(ORDERID_TAG,orderId);
        startingActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void initAction(){
        // The free-text box is editable only while "other" is selected.
        et_other.setEnabled(false);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id=group.getCheckedRadioButtonId();
                if(id==R.id.radio_other){
                    et_other.setEnabled(true);
                    // The text is usually still empty when "other" is first checked. The commit
                    // handler reads it again before sending.
                    reason=et_other.getText().toString();
                }else {
                    et_other.setEnabled(false);
                    RadioButton rb=(RadioButton)findViewById(id);
                    // For a preset option, the button's visible label itself is sent as the
                    // reason.
                    reason=rb.getText().toString();
                }
            }
        });

    }

    private void rejectCancelOrder(){
        // With an empty orderId, nothing is sent and the screen stays without any message. A
        // failed request also leaves the screen unchanged.
        if(!TextUtils.isEmpty(orderId)) {
            MyOrderApi.rejectOrder(orderId,reason, new UICallback<RejectOrderData>() {
                @Override public void onSuccess(RejectOrderData cancelOrderData) {
                    setResult(RESULT_CODE);
                    finish();
                }

                @Override public void onFailure(int i, String s) {

                }
            });
        }
    }

    private void initData() {
    }

    private void initView() {
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);

        setKNTitle(getResources().getString(R.string.reject_bill));
        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);


        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RejectOrderAct.this.finish();
            }
        });


        // The commit listener is attached to the view with id btn_right, which replaces the
        // earlier right_btn lookup in mRightBtn.
        mRightBtn = (TextView) findViewById(R.id.btn_right);
        mRightBtn.setText(R.string.commit);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int id=radioGroup.getCheckedRadioButtonId();
                // When "other" is checked, the typed text overrides the value stored when the
                // option was selected.
                if(id==R.id.radio_other){
                    reason=et_other.getText().toString();
                }
                // An empty reason, such as "other" with no text, shows a toast and stops the
                // submission.
                if(TextUtils.isEmpty(reason)){
                    PinkToast.makeText(getApplicationContext(),getString(R.string.please_enter_reason),1).show();
                    return ;
                }
                rejectCancelOrder();
            }
        });

        et_other=(EditText)findViewById(R.id.et_other);
        radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
        // The layout must check a button initially. With none checked, the id is -1, rb is null,
        // and reading its text fails.
        int rbId=radioGroup.getCheckedRadioButtonId();
        RadioButton rb=(RadioButton)findViewById(rbId);
        reason=rb.getText().toString();

    }

}
