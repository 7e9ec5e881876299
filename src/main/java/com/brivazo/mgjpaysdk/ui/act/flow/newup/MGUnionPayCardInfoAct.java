/*
 * Runs the card-detail step of a UnionPay add-card payment. It shows the bank name and card number
 * held by the shared UpDataKeeper and collects a phone number and an SMS code, plus CVV and expiry
 * month and year for credit cards only. Checked values are written back into UpDataKeeper. Sending
 * the code fetches a trade mark from ApiUp, using the resend call once a trade mark is stored, and
 * the next button needs that trade mark and a non-empty code before it calls addCardPay. A
 * successful submit starts a delayed polling loop on the static handler that ends in SUCCESS, FAIL
 * or UNKNOW, each reported to mOnPayListener and posted as an Intent action on the MGEvent bus.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.newup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.mgevent.MGEvent;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiUp;
import com.brivazo.mgjpaysdk.data.keeper.UpDataKeeper;
import com.brivazo.mgjpaysdk.data.model.AsyncResultData;
import com.brivazo.mgjpaysdk.data.model.TradeMarkData;
import com.brivazo.mgjpaysdk.data.sys.PayType;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.mgjpaysdk.ui.adapter.SimpleSpinnerAdapter;
import com.brivazo.mgjpaysdk.ui.widget.CaptchaButton;
import com.bellano.view.MGDialog;
import com.brivazo.mgjpaysdk.ui.widget.MGUpCvvDialog;
import com.brivazo.mgjpaysdk.ui.widget.MGUpExpireDialog;
import com.brivazo.mgjpfbasesdk.utils.CheckUtils;
import com.brivazo.mgjpfbasesdk.utils.SMSCaptchaUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MGUnionPayCardInfoAct extends MGUnionPayBaseAct {

    private TextView mCardNameTv;
    private TextView mCardNoTv;
    private EditText mPhoneEt;
    private EditText mCaptchaEt;
    private Button mSendBtn;
    private RelativeLayout mCvvLy;
    private EditText mCvvEt;
    private ImageView mCvvHelpIv;
    private LinearLayout mExpireLy;
    private ImageView mExpireHelpIv;
    private Spinner mMonthSpinner;
    private Spinner mYearSpinner;
    private Button mNextBtn;

    /**
     * Created in initView from mSendBtn. The lifecycle overrides below forward to it, so it must
     * exist before the first onResume.
     */
    private CaptchaButton mCaptchaBtnController;

    // 延迟查询(本地查询结果): 累计延迟时间
    private int delaySum = 0;
    /**
     * Set from maxQueryDelay in the submit reply. Polling stops with an UNKNOW result once
     * delaySum reaches this value.
     */
    private int maxDelay = 0;

    private MGUpCvvDialog mCvvDialog;
    private MGUpExpireDialog mExpireDialog;

    /**
     * Shared by all instances. Each poll is posted with the posting activity as its token, which
     * is what onDestroy uses to drop only that activity's pending polls.
     */
    static Handler mHandler = new Handler();

    /**
     * Starts the activity with a plain Intent and no extras, because everything it shows and sends
     * comes from UpDataKeeper.
     */
    public static void show(Context ctx){
        Intent intent = new Intent(ctx,MGUnionPayCardInfoAct.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.up_card_info_ly;
    }

    @Override
    protected void setupSubViews() {
        mCardNameTv = (TextView) mLayoutBody.findViewById(R.id.up_card_info_card_name_tv);
        mCardNoTv = (TextView) mLayoutBody.findViewById(R.id.up_card_info_card_num_tv);
        mPhoneEt = (EditText)mLayoutBody.findViewById(R.id.up_card_info_phone_num_et);
        mCaptchaEt = (EditText)mLayoutBody.findViewById(R.id.up_card_info_captcha_et);
        mSendBtn = (Button)mLayoutBody.findViewById(R.id.up_captcha_send_btn);
        mCvvLy = (RelativeLayout)mLayoutBody.findViewById(R.id.up_card_info_cvv_ly);
        mCvvEt = (EditText)mLayoutBody.findViewById(R.id.up_card_info_cvv_et);
        mCvvHelpIv = (ImageView)mLayoutBody.findViewById(R.id.up_card_info_cvv_icon);
        mExpireLy = (LinearLayout)mLayoutBody.findViewById(R.id.up_card_info_expire_ly);
        mExpireHelpIv = (ImageView)mLayoutBody.findViewById(R.id.up_card_info_expire_icon);
        // Both spinners are looked up on the whole activity, not on mLayoutBody like the other
        // views.
        mMonthSpinner = (Spinner)findViewById(R.id.spinner_0);
        mYearSpinner = (Spinner)findViewById(R.id.spinner_1);
        mNextBtn = (Button) mLayoutBody.findViewById(R.id.next_btn);

        // initView reads the fields assigned above, so it must run after all lookups.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCaptchaBtnController is only assigned in initView, so setupSubViews must have run
        // before this call.
        mCaptchaBtnController.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCaptchaBtnController.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes only runnables posted with this activity as token, so a poll scheduled by
        // queryResult does not fire after destroy, while other instances' polls on the shared
        // handler stay queued.
        mHandler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    private void initView() {
        String cardTypeString = UpDataKeeper.ins().getFullBankName(this);
        mCardNameTv.setText(cardTypeString);
        mCardNoTv.setText(UpDataKeeper.ins().cardNo);

        mCaptchaBtnController = CaptchaButton.init(this, mSendBtn);
        // The wrong-code counter restarts at zero each time the screen is set up, and
        // refreshSendBtnCD counts up from here.
        UpDataKeeper.ins().verfyCodeTryCount = 0;
        mCaptchaBtnController.getmCaptchaBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });
        mCaptchaEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six characters is treated as a complete code, so the keyboard is hidden then.
                // This also happens when onCaptchaReceivedEvent fills in a six-character code.
                if (s.length() == 6) {
                    // 隐藏键盘
                    hideKeyboard();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the code field drives the next button. Phone, CVV and expiry are checked at
                // click time by checkClickableAndEvaluation.
                if (!TextUtils.isEmpty(s.toString())) {
                    enableNextBtn();
                } else {
                    disableNextBtn();
                }
            }
        });
        // Starts disabled because the code field is empty at this point.
        disableNextBtn();

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认输入内容
                if (checkClickableAndEvaluation()) {

                    // Validation has already stored the phone and card fields. The code is
                    // trimmed, so whitespace-only input becomes empty and is caught below even
                    // though it enabled the button.
                    UpDataKeeper.ins().verifyCode = mCaptchaEt.getText().toString().trim();
                    // A trade mark exists only after a successful sendSMS, so paying without first
                    // requesting a code stops here with a toast.
                    if (TextUtils.isEmpty(UpDataKeeper.ins().tradeMark)) {
                        PinkToast.makeText(MGUnionPayCardInfoAct.this, R.string.up_captcha_sms_empty_trademark_err_notice, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (TextUtils.isEmpty(UpDataKeeper.ins().verifyCode)) {
                        PinkToast.makeText(MGUnionPayCardInfoAct.this, R.string.up_card_info_full_captcha_toast, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                    pay();
                    }
                }
            }
        });

        // 信用卡
        if (UpDataKeeper.ins().isCreditCard()) {
            // CVV and expiry are shown and their spinners and help icons are set up only for
            // credit cards.
            mCvvLy.setVisibility(View.VISIBLE);
            mExpireLy.setVisibility(View.VISIBLE);
            initCreditCardLy();
        } else {
            mCvvLy.setVisibility(View.GONE);
            mExpireLy.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the form and, as a side effect, copies it into UpDataKeeper. It returns false with
     * one generic toast on any failure. The phone must be exactly 11 characters after trimming,
     * and for credit cards the CVV must be exactly 3. For example, a 10-digit phone fails before
     * anything is stored, while a valid phone with a 4-digit CVV stores mobile but not secNo or
     * the expiry.
     */
    private boolean checkClickableAndEvaluation() {
        boolean ret = true;
        String phone = mPhoneEt.getText().toString().trim();
        String cvv = mCvvEt.getText().toString().trim();

        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ret = false;
        }

        if (ret) {
            // Holder name and certificate number are always sent as empty strings from this
            // screen.
            UpDataKeeper.ins().cardHolderName = "";
            UpDataKeeper.ins().mobile = phone;
            UpDataKeeper.ins().certNo = "";
            // For non-credit cards, secNo and the expiry fields keep whatever UpDataKeeper already
            // holds.
            if (UpDataKeeper.ins().isCreditCard()) {
                if (TextUtils.isEmpty(cvv) || cvv.length() != 3) {
                    ret = false;
                } else {
                    UpDataKeeper.ins().secNo = cvv;
                    // The selected items are the strings built by the spinner setup methods, for
                    // example "03" and "27".
                    UpDataKeeper.ins().effectMonth = (String) mMonthSpinner.getSelectedItem();
                    UpDataKeeper.ins().effectYear = (String) mYearSpinner.getSelectedItem();
                }
            }
        }

        if (!ret) {
            PinkToast.makeText(MGUnionPayCardInfoAct.this, R.string.up_card_info_full_msg_toast, Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    private void initCreditCardLy() {
        initMonthSpinner();
        initYearSpinner();
        mCvvHelpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCvvDialog().show();
            }
        });
        mExpireHelpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getExpireDialog().show();
            }
        });
    }

    /**
     * Builds the dialog once and reuses it afterwards. OK only dismisses it and cancel does
     * nothing.
     */
    private MGUpCvvDialog getCvvDialog() {
        if (mCvvDialog == null) {
            MGUpCvvDialog.DialogBuilder builder = new MGUpCvvDialog.DialogBuilder(this);
            builder.setPositiveButtonText(getString(R.string.i_know));
            mCvvDialog = builder.build();
            mCvvDialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {
                @Override
                public void onOKButtonClick(MGDialog d) {
                    mCvvDialog.dismiss();
                }

                @Override
                public void onCancelButtonClick(MGDialog d) {
                }
            });
        }
        return mCvvDialog;
    }

    /**
     * Same lazy build-once pattern as getCvvDialog, with OK dismissing the dialog.
     */
    private MGUpExpireDialog getExpireDialog() {
        if (mExpireDialog == null) {
            MGUpExpireDialog.DialogBuilder builder = new MGUpExpireDialog.DialogBuilder(this);
            builder.setPositiveButtonText(getString(R.string.i_know));
            mExpireDialog = builder.build();
            mExpireDialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {
                @Override
                public void onOKButtonClick(MGDialog d) {
                    mExpireDialog.dismiss();
                }

                @Override
                public void onCancelButtonClick(MGDialog d) {
                }
            });
        }
        return mExpireDialog;
    }

    private void initMonthSpinner() {
        ArrayList<String> month = new ArrayList<>();
        // Months are zero-padded to two characters, so 1 gives "01" and 12 gives "12".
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
        ArrayList<String> years = new ArrayList<>();
        // Gives 17 two-digit year strings, "14" through "30", which need no padding.
        for (int i = 14; i <= 30; i++) {
            years.add("" + i);
        }
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this);
        adapter.setData(years);
        mYearSpinner.setAdapter(adapter);
        mYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a year hides the keyboard, but the month spinner has no such listener.
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 统一支付, 发送短信验证码并获取交易号
     */
    private void sendSMS() {
        // Validation runs first, so a request goes out only with an 11-character phone and, for
        // credit cards, a 3-character CVV, both already stored in UpDataKeeper.
        if (checkClickableAndEvaluation()) {
            mCaptchaBtnController.restart();
            showProgress();
            // SMS capture starts before the request is sent, and onCaptchaReceivedEvent stops it
            // once a code arrives.
            startReceiveCaptcha();
            // A stored trade mark means a code was already requested, so the resend call is used
            // with it. Otherwise the first-send call obtains one through handleSmsResult.
            if (!TextUtils.isEmpty(UpDataKeeper.ins().tradeMark)) {
                ApiUp.getInstance(this).sendSmsAgainInAddNew(
                        UpDataKeeper.ins().tradeMark,
                        UpDataKeeper.ins().payId,
                        UpDataKeeper.ins().outPayId,
                        UpDataKeeper.ins().bankId,
                        UpDataKeeper.ins().cardType,
                        UpDataKeeper.ins().mobile,
                        UpDataKeeper.ins().certNo,
                        UpDataKeeper.ins().cardNo,
                        UpDataKeeper.ins().cardHolderName,
                        UpDataKeeper.ins().secNo,
                        UpDataKeeper.ins().effectYear,
                        UpDataKeeper.ins().effectMonth,
                        new UICallback<TradeMarkData>() {
                            @Override
                            public void onSuccess(TradeMarkData upTradeMarkData) {
                                handleSmsResult(upTradeMarkData);
                            }

                            @Override
                            public void onFailure(int errCode, String message) {
                                // On failure the progress is hidden and the next button disabled,
                                // and any stored trade mark is left unchanged.
                                hideProgress();
                                disableNextBtn();
                            }
                        });

            } else {
                ApiUp.getInstance(this).sendSmsInAddNew(
                        UpDataKeeper.ins().payId,
                        UpDataKeeper.ins().outPayId,
                        UpDataKeeper.ins().bankId,
                        UpDataKeeper.ins().cardType,
                        UpDataKeeper.ins().mobile,
                        UpDataKeeper.ins().certNo,
                        UpDataKeeper.ins().cardNo,
                        UpDataKeeper.ins().cardHolderName,
                        UpDataKeeper.ins().secNo,
                        UpDataKeeper.ins().effectYear,
                        UpDataKeeper.ins().effectMonth,
                        new UICallback<TradeMarkData>(){
                            @Override
                            public void onSuccess(TradeMarkData upTradeMarkData) {
                                handleSmsResult(upTradeMarkData);
                            }

                            @Override
                            public void onFailure(int errCode, String message) {
                                hideProgress();
                                disableNextBtn();
                            }
                        });
            }
        }
    }

    /**
     * Stores the returned trade mark in UpDataKeeper, where the next-button check and the next
     * sendSMS read it. The next button is not enabled here, because that still depends on the code
     * field.
     */
    private void handleSmsResult(TradeMarkData upTradeMarkData) {
        hideProgress();
        UpDataKeeper.ins().tradeMark = upTradeMarkData.getResult().getTradeMark();
    }

    private void refreshSendBtnCD() {
        // Counts wrong-code replies since initView. The first and second replies call coolDown on
        // the controller, and the third and later ones call restart. The code field is cleared
        // either way, which also disables the next button through the TextWatcher.
        ++ UpDataKeeper.ins().verfyCodeTryCount;
        mCaptchaEt.setText("");
        if (UpDataKeeper.ins().verfyCodeTryCount < 3) {
            mCaptchaBtnController.coolDown();
        } else {
            mCaptchaBtnController.restart();
        }
    }

    // 下一步按钮不可点击
    private void disableNextBtn() {
        // Both flags are cleared so the button neither looks active nor reacts to taps.
        mNextBtn.setClickable(false);
        mNextBtn.setEnabled(false);
    }

    private void enableNextBtn() {
        mNextBtn.setClickable(true);
        mNextBtn.setEnabled(true);
    }

    /**
     *  统一支付, 支付流程
     *
     *  订单信息 + 交易号 + 验证码支付
     */
    private void pay() {
        // Disabled while the request runs so a second tap cannot submit again, and both callbacks
        // re-enable it.
        disableNextBtn();
        showProgressWhenSubmitted();

        ApiUp.getInstance(this).addCardPay(new UICallback<AsyncResultData>() {
            @Override
            public void onSuccess(final AsyncResultData baseData) {
                enableNextBtn();
                hideProgress();

                // The first delay from the submit reply is added to delaySum before polling
                // starts. With delaySum at 0 and a maxQueryDelay of 0, queryResult reports UNKNOW
                // at once without any poll.
                int queryDelay = baseData.getResult().queryDelay;
                maxDelay = baseData.getResult().maxQueryDelay;
                delaySum += queryDelay;
                queryResult(queryDelay);
            }

            @Override
            public void onFailure(int code, String msg) {
                enableNextBtn();
                hideProgress();
                // 验证码错误
                if (code == 672001) {
                    // Code 672001 is handled as a wrong SMS code. No result goes to
                    // mOnPayListener, so the user can enter or request a code again.
                    refreshSendBtnCD();
                } else {
                    // Any other failure code is final, so FAIL is reported and the fail action is
                    // posted on the bus.
                    UpDataKeeper.ins().mOnPayListener.onPayFinished(MGUnionPayCardInfoAct.this,
                            new PaymentResult(ResultStatus.FAIL, PayType.upPay));
                    final Intent intent = new Intent();
                    intent.setAction("paysdk_action_fail");
                    MGEvent.getBus().post(intent);
                }
            }
        });
    }

    /**
     * Polling loop for the pay result. Each step waits queryDelay seconds and then asks again.
     * Every reply adds its queryDelay to delaySum, and a reply with queryDelay 0 means success. Once
     * delaySum reaches maxDelay the result is reported as UNKNOW and the fail action is posted.
     * Example: queryDelay 1 and maxDelay 3 give polls at about 1 s and 2 s, then the unknown
     * result when the sum reaches 3.
     */
    private void queryResult(int queryDelay) {
        // The limit is checked before scheduling, so the delay that pushed delaySum to the limit
        // is never waited out.
        if (delaySum >= maxDelay) {
            PinkToast.makeText(this, R.string.up_pay_result_unknow_toast, Toast.LENGTH_SHORT).show();
            UpDataKeeper.ins().mOnPayListener.onPayFinished(MGUnionPayCardInfoAct.this,
                    new PaymentResult(ResultStatus.UNKNOW, PayType.upPay));
            final Intent intent = new Intent();
            intent.setAction("paysdk_action_fail");
            MGEvent.getBus().post(intent);
        } else {
            showProgress();
            // The runnable is posted with this activity as token, queryDelay seconds ahead on the
            // uptime clock. For example, queryDelay 2 schedules it 2000 ms later, and onDestroy
            // can cancel it by that token.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    ApiUp.getInstance(MGUnionPayCardInfoAct.this).requestPayResult(new UICallback<AsyncResultData>() {
                        @Override
                        public void onSuccess(final AsyncResultData baseData) {
                            hideProgress();
                            int queryDelay = baseData.getResult().queryDelay;
                            delaySum += queryDelay;
                            // Only a poll reply with queryDelay 0 counts as success. The submit
                            // reply in pay always leads to at least one queryResult call rather
                            // than being checked for this.
                            if (queryDelay == 0) {
                                UpDataKeeper.ins().mOnPayListener.onPayFinished(MGUnionPayCardInfoAct.this, new PaymentResult(ResultStatus.SUCCESS, PayType.upPay));
                                Intent intent = new Intent();
                                intent.setAction("paysdk_action_success");
                                MGEvent.getBus().post(intent);
                                return;
                            } else {
                                queryResult(queryDelay);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            hideProgress();
                            // A failed poll is reported as FAIL without retrying. The guard below
                            // skips the listener call when it is missing, but the fail action is
                            // posted either way.
                            CheckUtils.checkAssert(UpDataKeeper.ins().mOnPayListener != null, "mOnPayListener == null!!!");
                            if (UpDataKeeper.ins().mOnPayListener != null) {
                                UpDataKeeper.ins().mOnPayListener.onPayFinished(MGUnionPayCardInfoAct.this,
                                        new PaymentResult(ResultStatus.FAIL, PayType.upPay));
                            }
                            final Intent intent = new Intent();
                            intent.setAction("paysdk_action_fail");
                            MGEvent.getBus().post(intent);
                        }
                    });
                }
            }, this, SystemClock.uptimeMillis() + queryDelay * 1000);
        }
    }

    /** 短信监听 */
    @Subscribe
    public void onCaptchaReceivedEvent(SMSCaptchaUtils.CaptchaReceivedEvent event) {
        // Codes that arrive while no request is waiting are ignored.
        if (isWaitingForCaptchaEvent()) {
            String code = event.captcha;
            // setText fires the TextWatcher, which enables the next button and hides the keyboard
            // for a six-character code. The cursor is then moved to the end, with a null code
            // treated as length 0.
            mCaptchaEt.setText(code);
            int len = (code == null) ? 0 : code.length();
            mCaptchaEt.setSelection(len);

            // Capture stops after the first code is accepted, so later messages do not overwrite
            // the field.
            stopReceiveCaptcha();
        }
    }

    @Subscribe
    public void onEvent(Intent intent) {
        receiveEvent(intent);
    }

}
