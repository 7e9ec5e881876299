/*
 * Collects the cardholder's name, ID number and bound phone number, plus the three-digit back
 * number and expiry month and year for credit cards, then moves a card-binding flow on to SMS
 * verification. Tapping next runs verifyDate, stores the values through PayDataKeeper.setBankInfo,
 * and calls doNext. doNext either asks the server whether a payment password exists, or calls
 * sendSMS at once when a passwordToken is already held. Both password paths, the setup screen's
 * result and a "KEY_IN_CARD_INFO" bus event, store the password in PayDataKeeper and then call
 * sendSMS. PayDataKeeper is the shared state throughout: onPause saves the typed fields there and
 * initView restores them.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiPay;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.brivazo.mgjpaysdk.data.model.PayPasswordSetData;
import com.brivazo.mgjpaysdk.data.model.TradeMarkData;
import com.brivazo.mgjpaysdk.ui.act.PaySDKBaseAct;
import com.brivazo.mgjpaysdk.ui.act.pwd.MGSafePWAct;
import com.brivazo.mgjpaysdk.ui.act.pwd.MGSettingPasswordAct;
import com.brivazo.mgjpaysdk.ui.adapter.SimpleSpinnerAdapter;
import com.brivazo.mgjpaysdk.ui.widget.MGBankCardAvailableInfoDialog;
import com.brivazo.mgjpaysdk.ui.widget.MGBankCardSafeInfoDialog;
import com.bellano.view.MGDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MGBankcardInfoAct extends PaySDKBaseAct {
    private EditText mCardOwnerEt, mOwnerIdEt, mBindPhoneEt, mBackNumEt;
    private Button mNextBtn;
    private Spinner mMonthSpinner, mYearSpinner;
    private ImageView mSafeCodeIv, mAvailableIv;
    private MGBankCardSafeInfoDialog mSafeInfoDialog;
    private MGBankCardAvailableInfoDialog mAvailableInfoDialog;
    /**
     * Request code for MGSettingPasswordAct. onActivityResult goes on to sendSMS only when a
     * RESULT_OK reply carries this code.
     */
    private static final int SETTING_PWD = 1002;

    public static void show(Context ctx) {
        Intent i = new Intent(ctx, MGBankcardInfoAct.class);
        ctx.startActivity(i);
    }

    @Override
    protected int getActTitleId() {
        return R.string.cashier_title;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_bank_card_info;
    }

    @Override
    protected void setupSubViews() {
        initView();
        initListener();
    }

    @Override
    protected String buildPageUrl() {
        return "mgjpay://bindbankinfo";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saves the card number and typed fields as "last" values so recoverInputFromLast can
        // refill them the next time the views are built. A non-empty lastCartNo is what marks that
        // anything was saved.
        PayDataKeeper.ins().lastCartNo = PayDataKeeper.ins().cardNo;
        PayDataKeeper.ins().lastName = mCardOwnerEt.getText().toString();
        PayDataKeeper.ins().lastCertNo = mOwnerIdEt.getText().toString();
        PayDataKeeper.ins().lastmobile = mBindPhoneEt.getText().toString();
        super.onPause();
    }

    @Override
    protected boolean needMGEvent() {
        return true;
    }

    private void initView() {
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mMonthSpinner = (Spinner) findViewById(R.id.spinner_0);
        mYearSpinner = (Spinner) findViewById(R.id.spinner_1);
        TextView mBankNameTv = (TextView) findViewById(R.id.tv_bank_card_name);
        TextView mBankCardNumTv = (TextView) findViewById(R.id.tv_bank_card_number);
        mCardOwnerEt = (EditText) findViewById(R.id.et_owner_name);
        mOwnerIdEt = (EditText) findViewById(R.id.et_owner_id);
        mBindPhoneEt = (EditText) findViewById(R.id.et_bind_phone);
        mBackNumEt = (EditText) findViewById(R.id.et_three_number);

        RelativeLayout mBackNumLayout = (RelativeLayout) findViewById(R.id.credit_card_back_num_layout);
        LinearLayout mExpireLayout = (LinearLayout) findViewById(R.id.credit_card_expire_layout);

        mBankNameTv.setText(PayDataKeeper.ins().getFullBankName(this));
        mBankCardNumTv.setText(PayDataKeeper.ins().cardNo);

        // The back-number and expiry rows show only for credit cards. verifyDate uses the same
        // test, so a debit card is never asked for a back number.
        if (PayDataKeeper.ins().isCreditCard()) {
            mBackNumLayout.setVisibility(View.VISIBLE);
            mExpireLayout.setVisibility(View.VISIBLE);
        } else {
            mBackNumLayout.setVisibility(View.GONE);
            mExpireLayout.setVisibility(View.GONE);
        }

        mSafeCodeIv = (ImageView) findViewById(R.id.bank_card_num_help_icon);
        mAvailableIv = (ImageView) findViewById(R.id.bank_card_available);
        // Must run after the EditText fields are looked up, because it writes into them.
        recoverInputFromLast();
    }

    /**
     * Refills name, ID and phone only when a card number was saved, and puts each cursor at the
     * end of the restored text. The back number is not restored.
     */
    private void recoverInputFromLast() {
        if (!TextUtils.isEmpty(PayDataKeeper.ins().lastCartNo)) {
            mCardOwnerEt.setText(PayDataKeeper.ins().lastName);
            mCardOwnerEt.setSelection(PayDataKeeper.ins().lastName.length());
            mOwnerIdEt.setText(PayDataKeeper.ins().lastCertNo);
            mOwnerIdEt.setSelection(PayDataKeeper.ins().lastCertNo.length());
            mBindPhoneEt.setText(PayDataKeeper.ins().lastmobile);
            mBindPhoneEt.setSelection(PayDataKeeper.ins().lastmobile.length());
        }
    }

    private void initListener() {
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String holderName = mCardOwnerEt.getText().toString().trim();
                String id = mOwnerIdEt.getText().toString().trim();
                String PhoneNum = mBindPhoneEt.getText().toString().trim();
                String backNum = mBackNumEt.getText().toString().trim();
                String month = (String) mMonthSpinner.getSelectedItem();
                String year = (String) mYearSpinner.getSelectedItem();
                // On failure verifyDate has already shaken the bad field and shown a toast, so
                // nothing else happens here. Month and year are read even for debit cards, whose
                // expiry row is hidden.
                boolean dataVerifySuccess = verifyDate(holderName, id, PhoneNum, backNum);
                if (dataVerifySuccess) {
                    PayDataKeeper.ins().setBankInfo(holderName, id, PhoneNum, backNum, month, year);
                    doNext();
                }
            }
        });
        // For a debit card the phone field is the last input, so the keyboard is hidden once it
        // reaches 11 characters.
        if (!PayDataKeeper.ins().isCreditCard()) {
            hiddenKeyBoard();
        }
        initMonthSpinner();
        initYearSpinner();

        mSafeCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSafeInfoDialog().show();
            }
        });
        mAvailableIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAvailableInfoDialog().show();
            }
        });
    }

    /**
     * Built on first tap and reused on later taps. OK only dismisses it.
     */
    private MGBankCardSafeInfoDialog getSafeInfoDialog() {
        if (mSafeInfoDialog == null) {
            MGBankCardSafeInfoDialog.DialogBuilder builder = new MGBankCardSafeInfoDialog.DialogBuilder(this);
            builder.setPositiveButtonText(getString(R.string.i_know));
            mSafeInfoDialog = builder.build();
            mSafeInfoDialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {
                @Override
                public void onOKButtonClick(MGDialog dialog) {
                    mSafeInfoDialog.dismiss();
                }

                @Override
                public void onCancelButtonClick(MGDialog dialog) {

                }
            });
        }
        return mSafeInfoDialog;
    }

    /**
     * Built lazily and cached the same way as the safe-info dialog.
     */
    private MGBankCardAvailableInfoDialog getAvailableInfoDialog() {
        if (mAvailableInfoDialog == null) {
            MGBankCardAvailableInfoDialog.DialogBuilder builder = new MGBankCardAvailableInfoDialog.DialogBuilder(this);
            builder.setPositiveButtonText(getString(R.string.i_know));
            mAvailableInfoDialog = builder.build();
            mAvailableInfoDialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {
                @Override
                public void onOKButtonClick(MGDialog dialog) {
                    mAvailableInfoDialog.dismiss();
                }

                @Override
                public void onCancelButtonClick(MGDialog dialog) {

                }
            });
        }
        return mAvailableInfoDialog;
    }

    /**
     * Checks the fields in order and stops at the first failure: name non-empty, ID 15 to 18
     * characters, phone exactly 11, and for credit cards a back number of exactly 3. Only lengths
     * are tested, not digits. Example: a debit card with name "A", a 16-character ID and an
     * 11-character phone returns true. The same input on a credit card with back number "12"
     * shakes the back field and returns false.
     */
    private boolean verifyDate(String name, String id, String phonenum, String backNum) {
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            mCardOwnerEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            PinkToast.makeText(this, getString(R.string.notice_error_format), Toast.LENGTH_SHORT).show();
        } else if (id.length() < 15 || id.length() > 18) {
            mOwnerIdEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            PinkToast.makeText(this, getString(R.string.notice_error_format), Toast.LENGTH_SHORT).show();
        } else if (phonenum.length() != 11) {
            mBindPhoneEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            PinkToast.makeText(this, getString(R.string.notice_error_format), Toast.LENGTH_SHORT).show();
        } else if (PayDataKeeper.ins().isCreditCard()) {
            if (backNum.length() != 3) {
                mBackNumEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                PinkToast.makeText(this, getString(R.string.notice_error_format), Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    private void initMonthSpinner() {
        ArrayList<String> month = new ArrayList<String>();
        // Gives twelve zero-padded two-digit strings, "01" through "12".
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                month.add("0" + i);
            } else {
                month.add("" + i);
            }
        }
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this);
        adapter.setData(month);
        mMonthSpinner.setAdapter(adapter);
    }

    private void initYearSpinner() {
        ArrayList<String> year = new ArrayList<String>();
        // Gives two-digit year strings "14" through "30", 17 entries. The chosen string goes to
        // setBankInfo unchanged.
        for (int i = 14; i <= 30; i++) {
            year.add("" + i);
        }
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this);
        adapter.setData(year);
        mYearSpinner.setAdapter(adapter);
        // Picking a year hides the keyboard, since expiry is the last credit-card input.
        mYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void doNext() {
        showProgressWhenSubmitted();
        // The token comes from the card-number step. Without it, the password must be handled
        // first. If isSet is true, MGSafePWAct opens with the "KEY_IN_CARD_INFO" tag, whose reply
        // arrives as a bus event. Otherwise MGSettingPasswordAct starts for a result with
        // SETTING_PWD. With a token, the SMS is sent straight away.
        if (TextUtils.isEmpty(PayDataKeeper.ins().passwordToken)) {
            ApiPay.instance(this).checkPasswordSet(new UICallback<PayPasswordSetData>() {
                @Override
                public void onSuccess(PayPasswordSetData payPasswordSetData) {
                    hideProgress();
                    if (payPasswordSetData.getResult().isSet) {
                        MGSafePWAct.show(MGBankcardInfoAct.this, "KEY_IN_CARD_INFO");
                    } else {
                        MGSettingPasswordAct.show(MGBankcardInfoAct.this, SETTING_PWD);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failure only hides progress, so the user stays here and can tap next
                    // again.
                    hideProgress();
                }
            });
        } else {
            sendSMS();
        }
    }

    /**
     * Sends every card field from PayDataKeeper, so setBankInfo must already have run. On success
     * it stores the returned tradeMark and opens the captcha screen with 0 and the channel
     * description. A failure only hides progress.
     */
    private void sendSMS() {
        showProgress();
        ApiPay.instance(this).sendSmsInAddNew(PayDataKeeper.ins().payId,
                PayDataKeeper.ins().outPayId, PayDataKeeper.ins().bankId,
                PayDataKeeper.ins().cardType, PayDataKeeper.ins().mobile,
                PayDataKeeper.ins().certNo, PayDataKeeper.ins().cardNo,
                PayDataKeeper.ins().cardHolderName, PayDataKeeper.ins().secNo,
                PayDataKeeper.ins().effectYear, PayDataKeeper.ins().effectMonth, new UICallback<TradeMarkData>() {
                    @Override
                    public void onSuccess(TradeMarkData data) {
                        hideProgress();
                        PayDataKeeper.ins().tradeMark = data.getResult().getTradeMark();
                        MGBankcardCaptchaAct.show(MGBankcardInfoAct.this, 0, data.getResult().getChannelDes());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        hideProgress();
                    }
                });
    }

    private void hiddenKeyBoard() {
        mBindPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 11) {
                    hideKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new password comes back under "key_request_password". A null Intent stops the flow
        // here and no SMS is sent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SETTING_PWD) {
                if (data != null) {
                    PayDataKeeper.ins().password = data.getStringExtra("key_request_password");
                    sendSMS();
                }
            }
        }
    }

    /**
     * Terminal payment actions and a successful password change close this screen.
     * "KEY_IN_CARD_INFO" is the reply from MGSafePWAct: it carries the entered password, which is
     * stored before the SMS is sent.
     */
    @Subscribe
    public void onEvent(Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals("paysdk_action_success")
                    || intent.getAction().equals("paysdk_action_fail")
                    || intent.getAction().equals("paysdk_action_close")
                    || intent.getAction().equals("action_modify_pwd_success")) {
                finish();
            } else if (intent.getAction().equals("KEY_IN_CARD_INFO")) {
                PayDataKeeper.ins().password = intent.getStringExtra("key_request_password");
                sendSMS();
            }
        }
    }
}
