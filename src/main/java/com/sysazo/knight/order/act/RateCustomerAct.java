/*
 * Hosts AddCommentFragment so the user can rate an order. The order ID from the "orderId" intent
 * extra is passed to the fragment's constructor. The fragment fills content_container, and the
 * commit button in the title bar calls the fragment's submit, so the fragment does the actual
 * sending.
 */
package com.sysazo.knight.order.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sysazo.knight.R;
import com.sysazo.knight.profile.fragment.AddCommentFragment;
import com.cyvolia.knsdk.activity.KNBaseAct;

/**
 * 买家 评价
 */

public class RateCustomerAct extends KNBaseAct {

    /**
     * Codes offered to callers that start this screen for a result.
     */
    public static final int REQUEST_CODE = 111;
    public static final int RESULT_CODE = 999;
    public static final String ORDER_ID = "orderId";

    AddCommentFragment addCommentFragment;

    private String orderId;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rate_customer);
        // If the extra is missing, orderId stays null and is passed to the fragment as null.
        if(getIntent()!=null)
            orderId=getIntent().getStringExtra(ORDER_ID);

        initTitle();

        addCommentFragment = new AddCommentFragment(orderId);
        // replace puts this fragment in place of anything already in content_container.
        getFragmentManager().beginTransaction().replace(R.id.content_container, addCommentFragment).commit();


        pageEvent();
    }

    private void initTitle(){
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        setKNTitle(getResources().getString(R.string.rate_title));
        setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        mRightBtn = (TextView) findViewById(R.id.btn_right);
        mRightBtn.setText(R.string.commit);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap before the fragment has been created.
                if(addCommentFragment!=null){
                    addCommentFragment.submit();
                }
            }
        });
    }
}
