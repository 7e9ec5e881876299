/*
 * Form for rating a seller with a free-text comment and a star rating. The commit button checks
 * that the comment is not empty, then sends orderId, the rating and the comment through
 * MyOrderApi.rateSeller. On success it sets RESULT_CODE and finishes. On failure nothing happens,
 * so the form stays open with its input intact.
 */
package com.sysazo.knight.order.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sysazo.knight.R;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.RateSellerData;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

/**
 * 买家评价
 */
public class RateSellerAct extends KNBaseAct {

    private EditText et_comment;
    private RatingBar rating;
    private TextView mSubmitBtn;

    /**
     * The request and result codes share the value 444.
     */
    public static final int REQUEST_CODE = 444;
    public static final int RESULT_CODE = 444;
    public static final String ORDER_ID = "orderId";
    private String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rate_seller);

        initTitle();
        // initViews can run after initTitle, because the fields it sets are only read when the
        // button is clicked.
        initViews();

        if(getIntent()!=null){
            orderId=getIntent().getStringExtra(ORDER_ID);
        }
        pageEvent();
    }

    private void initTitle(){
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        mRightBtn = (TextView) findViewById(R.id.btn_right);
        mRightBtn.setText(R.string.commit);
        setKNTitle(getResources().getString(R.string.rate_title));
        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                RateSellerAct.this.finish();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String comment= et_comment.getText().toString();
                // An empty comment stops the submission with a toast, and no request is made.
                if(TextUtils.isEmpty(comment)){
                    PinkToast.makeText(getApplicationContext(),"请填写评论",1).show();
                    return ;
                }
                // The cast drops any fraction, so a rating of 3.5 is sent as 3.
                int rate=(int) rating.getRating();
                MyOrderApi.rateSeller(orderId,rate,comment,new UICallback<RateSellerData>() {
                    @Override public void onSuccess(RateSellerData rateSellerData) {
                        // If the activity is already closing when the reply arrives, no result is
                        // set.
                        if(!isFinishing()) {
                            setResult(RESULT_CODE);
                            finish();
                        }
                    }

                    @Override public void onFailure(int i, String s) {

                    }
                });

            }
        });
    }

    private void initViews(){
        et_comment=(EditText)findViewById(R.id.et_comment);
        rating=(RatingBar)findViewById(R.id.rating);
    }
}
