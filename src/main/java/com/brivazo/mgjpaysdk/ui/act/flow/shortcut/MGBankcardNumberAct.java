/*
 * First step of binding a card: the user types a card number and agrees to the protocol, and next
 * sends the digits-only number to preShortcutPayByNum. A reply with a non-empty outPayId fills
 * PayDataKeeper with outPayId, passwordToken, the free-SMS flag and card info, then opens
 * MGBankcardInfoAct. The next button's enabled state comes from both BankCardTextWater and the
 * protocol checkbox. Payment-ending bus events close the screen, and finish clears
 * PayDataKeeper.isRequesting.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.shortcut;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bellano.api.UICallback;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiPay;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.sysazo.knight.pay.data.BankCardInfoData;
import com.brivazo.mgjpaysdk.ui.act.PaySDKBaseAct;
import com.brivazo.mgjpaysdk.ui.widget.BankCardTextWater;
import com.bellano.util.MG2Uri;
import com.squareup.otto.Subscribe;

public class MGBankcardNumberAct extends PaySDKBaseAct {
    private Button mNextBtn;
    private EditText mNumberEt;
    private TextView mProtocolTv;

    public static void show(Context ctx) {
        Intent i = new Intent(ctx, MGBankcardNumberAct.class);
        ctx.startActivity(i);
    }

    @Override
    protected int getActTitleId() {
        return R.string.cashier_title;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_bank_card_number;
    }

    @Override
    protected void setupSubViews() {
        initView();
        initListener();
    }

    @Override
    protected String buildPageUrl() {
        return "mgjpay://bindbanknum";
    }

    @Override
    protected boolean needMGEvent() {
        return true;
    }

    @Subscribe
    public void onEvent(Intent intent) {
        if (intent.getAction().equals("paysdk_action_success")
                || intent.getAction().equals("paysdk_action_fail")
                || intent.getAction().equals("paysdk_action_close")
                || intent.getAction().equals("action_modify_pwd_success")) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Clears isRequesting on every finish, whether it comes from a bus event or back
        // navigation.
        super.finish();
        PayDataKeeper.ins().isRequesting = false;
    }

    private void initView() {
        mNextBtn = (Button) findViewById(R.id.btn_next);
        // Stays disabled until the digit count is in range and the protocol box is checked.
        mNextBtn.setEnabled(false);
        mNumberEt = (EditText) findViewById(R.id.et_bankcard_number);
        mProtocolTv = (TextView) findViewById(R.id.tv_protocol);
        CheckBox mProtocolCb = (CheckBox) findViewById(R.id.cb_protocol);
        mProtocolCb.setChecked(true);
        mProtocolCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Counts digits only, through getCardNum, so separators in the field do not count.
                // Next is enabled only when the box is checked and the count lies within
                // MIN_DIGITS to MAX_DIGITS.
                int digits = getCardNum().length();
                mNextBtn.setEnabled(checked && digits >= BankCardTextWater.MIN_DIGITS && digits <= BankCardTextWater.MAX_DIGITS);
            }
        });
        showKeyboard();
    }

    private void initListener() {
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is stored before the request, because doPrePay reads it from
                // PayDataKeeper and MGBankcardInfoAct displays it.
                PayDataKeeper.ins().cardNo = getCardNum();
                doPrePay();
            }
        });
        // Two watchers sit on the same field. Watchers run in the order they are added, and
        // afterTextChanged follows onTextChanged, so the checkbox test below runs after
        // BankCardTextWater for each edit. An unchecked box therefore keeps next disabled whatever
        // length was typed.
        BankCardTextWater textWater = new BankCardTextWater(mNextBtn, mNumberEt);
        mNumberEt.addTextChangedListener(textWater);
        final CheckBox protocolCb = (CheckBox) findViewById(R.id.cb_protocol);
        mNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!protocolCb.isChecked()) {
                    mNextBtn.setEnabled(false);
                }
            }
        });
        mProtocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MG2Uri.toUriAct(MGBankcardNumberAct.this, "http://www.shop.example/protocol/quick_payment/protocol.html");
            }
        });
    }

    private void doPrePay() {
        showProgressWhenSubmitted();
        ApiPay.instance(this).preShortcutPayByNum(PayDataKeeper.ins().cardNo, PayDataKeeper.ins().payId,
                PayDataKeeper.ins().mModouUse, new UICallback<BankCardInfoData>() {
                    @Override
                    public void onSuccess(BankCardInfoData bankCardInfoData) {
                        hideProgress();
                        // tradeMark is reset on every successful reply. A reply with no outPayId
                        // leaves the user on this screen with nothing else done.
                        PayDataKeeper.ins().tradeMark = "";
                        if (bankCardInfoData != null && !TextUtils.isEmpty(bankCardInfoData.getResult().getOutPayId())) {
                            PayDataKeeper.ins().outPayId = bankCardInfoData.getResult().getOutPayId();
                            PayDataKeeper.ins().passwordToken = bankCardInfoData.getResult().getPasswordToken();
                            PayDataKeeper.ins().isFreeSmsCode = bankCardInfoData.getResult().isFreeSmscode();
                            PayDataKeeper.ins().setBankCardInfo(bankCardInfoData);
                            MGBankcardInfoAct.show(MGBankcardNumberAct.this);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        hideProgress();
                    }
                });
    }

    /**
     * Keeps only the characters '0' to '9'. For example, "6222 0200 1234" becomes "622202001234".
     * Unused slots at the end of the buffer stay '\0', and trim drops them because it strips every
     * character up to ' '. Returns "" when the field is not set up yet.
     */
    private String getCardNum() {
        String result;
        if (mNumberEt == null) {
            result = "";
        } else {
            Editable cardNumTEM = mNumberEt.getText();
            String cardNumTEMstr = cardNumTEM == null ? "" : cardNumTEM.toString();
            char[] cardNumCharArr = cardNumTEMstr.toCharArray();//把银行卡字符串装换成字符数组
            char[] backCardNumCharArr = new char[cardNumCharArr.length];

            for (int i = 0; i < backCardNumCharArr.length; i++) {
                backCardNumCharArr[i] = '\0';
            }
            int index = 0;
            for (int i = 0; i < cardNumCharArr.length; i++) {
                if (cardNumCharArr[i] >= '0' && cardNumCharArr[i] <= '9') {//如果是0~9的数字，赋值
                    backCardNumCharArr[index++] = cardNumCharArr[i];
                }
            }
            String backcardNum = new String(backCardNumCharArr);
            result = backcardNum.trim();
        }
        return result;
    }
}
