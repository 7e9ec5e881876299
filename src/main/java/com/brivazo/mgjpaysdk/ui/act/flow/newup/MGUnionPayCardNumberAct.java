/*
 * Collects a bank card number typed by the user and sends it for pre-payment with the pay id and
 * modou amount stored in UpDataKeeper. Order text, price and an optional notice come from the
 * stored index data. Next starts disabled, and a BankCardTextWater tied to both the field and the
 * button watches the typing. On Next the digits are extracted, saved as cardNo and submitted. On
 * success the out pay id, protocol URL and card details are stored and the card-info screen opens.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.newup;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellano.api.UICallback;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiUp;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.brivazo.mgjpaysdk.data.keeper.UpDataKeeper;
import com.brivazo.mgjpaysdk.data.model.UpIndexData;
import com.brivazo.mgjpaysdk.data.model.UpInfoData;
import com.brivazo.mgjpaysdk.ui.widget.BankCardTextWater;
import com.squareup.otto.Subscribe;

public class MGUnionPayCardNumberAct extends MGUnionPayBaseAct {
    private TextView mOrderDescTv;
    private TextView mPriceTv;
    private TextView mNoticeTv;
    private EditText mCardNumEt;
    private Button mNextBtn;

    /**
     * Guards against duplicate submissions while a request is in flight, and is reset in both
     * callbacks.
     */
    private boolean isPreUpPaying = false;

    public static void show(Context ctx) {
        Intent intent = new Intent(ctx, MGUnionPayCardNumberAct.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.up_card_num_ly;
    }

    @Override
    protected void setupSubViews() {
        mOrderDescTv = (TextView) mLayoutBody.findViewById(R.id.up_card_num_order_desc_tv);
        mPriceTv = (TextView) mLayoutBody.findViewById(R.id.up_card_num_order_price_tv);
        mNoticeTv = (TextView) mLayoutBody.findViewById(R.id.up_notice_tv);
        mCardNumEt = (EditText) mLayoutBody.findViewById(R.id.up_captcha_card_num_et);
        mNextBtn = (Button) mLayoutBody.findViewById(R.id.next_btn);

        initView();
    }

    private void initView() {
        // Without stored index data the screen shows nothing and Next gets no listener.
        UpIndexData data = UpDataKeeper.ins().upIndexData;
        if(data != null) {
            mOrderDescTv.setText(data.getResult().getOrderDesc());
            mPriceTv.setText(data.getResult().getFinalPrice());
            // The notice line is shown only for a non-empty notice; a null or empty notice hides
            // it.
            if(!TextUtils.isEmpty(data.getResult().getNotice())) {
                mNoticeTv.setVisibility(View.VISIBLE);
                mNoticeTv.setText(data.getResult().getNotice());
            } else {
                mNoticeTv.setVisibility(View.GONE);
            }

            // Next starts disabled. Nothing in this screen calls enableNextBtn, and the text
            // watcher below is handed the button.
            disableNextBtn();

            mCardNumEt.addTextChangedListener(new BankCardTextWater(mNextBtn, mCardNumEt));
            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card number is saved in UpDataKeeper before the request, so it stays
                    // there even if the request fails.
                    UpDataKeeper.ins().cardNo = getCardNum();
                    doPrePay();
                }
            });

            showKeyboard();
        }
    }

    private void doPrePay() {
        if(!isPreUpPaying) {
            showProgressWhenSubmitted();
            isPreUpPaying = true;

            ApiUp.getInstance(this).preUpPayByNum(UpDataKeeper.ins().cardNo, UpDataKeeper.ins().payId, UpDataKeeper.ins().mModouUse, new UICallback<UpInfoData>() {
                @Override
                public void onSuccess(UpInfoData response) {
                    // Progress is hidden before the results are stored and the next screen opens.
                    isPreUpPaying = false;
                    hideProgress();

                    UpDataKeeper.ins().tradeMark = "";
                    UpDataKeeper.ins().outPayId = response.getResult().getOutPayId();
                    UpDataKeeper.ins().protocolUrl = response.getResult().getProtocolUrl();
                    UpDataKeeper.ins().setBankCardInfo(response);

                    MGUnionPayCardInfoAct.show(MGUnionPayCardNumberAct.this);
                }

                @Override
                public void onFailure(int code, String msg) {
                    isPreUpPaying = false;
                    hideProgress();
                }
            });

        }
    }

    /**
     * Returns only the digits of the field: characters outside '0'..'9' (codes 48..57), such as
     * spaces, are dropped. Digits are packed to the front of a same-length array whose tail stays
     * '\0', and trim() strips that tail because it removes chars at or below U+0020. Example:
     * "6222 0212 34" becomes "6222021234".
     */
    private String getCardNum() {
        if (mCardNumEt == null)
            return "";
        Editable text = mCardNumEt.getText();
        String originCardNum = text == null ? "" : text.toString();
        char[] chars = originCardNum.toCharArray();
        char[] cardNumArray = new char[chars.length];
        for (int i = 0; i < cardNumArray.length; i++) {
            cardNumArray[i] = 0;
        }
        int j = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] < 48 || chars[i] > 57)
                continue;
            else {
                cardNumArray[j++] = chars[i];
            }
        }
        String card_num_result = new String(cardNumArray);
        return card_num_result.trim();
    }

    private void disableNextBtn() {
        mNextBtn.setClickable(false);
        mNextBtn.setEnabled(false);
    }

    private void enableNextBtn() {
        mNextBtn.setClickable(true);
        mNextBtn.setEnabled(true);
    }

    /**
     * Otto hands posted Intent events to receiveEvent in the base screen.
     */
    @Subscribe
    public void onEvent(Intent intent) {
        receiveEvent(intent);
    }

    /**
     * Clears the payment-wide request flag on close, as the card-list screen does.
     */
    @Override
    public void finish() {
        super.finish();
        PayDataKeeper.ins().isRequesting = false;
    }
}
