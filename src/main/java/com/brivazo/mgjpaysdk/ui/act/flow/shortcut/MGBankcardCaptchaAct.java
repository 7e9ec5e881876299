/*
 * Runs the SMS-code step of a shortcut card payment: it shows the card being paid with, requests a
 * code through ApiPay, takes the code from the user or from an incoming SMS, and then submits the
 * payment. The action extra picks the branch throughout: 0 uses the add-new-card SMS and
 * addCardPay calls, and 1 uses the bound-card SMS and cardPay calls. Card, phone and trade-mark
 * data are read from and written back to the shared PayDataKeeper singleton, so a tradeMark
 * returned by the first SMS request turns later requests into resend calls. The outcome goes to
 * the pay listener and is posted on the MGEvent bus, and the screen finishes when it sees a
 * success, fail or password-changed event.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.shortcut;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronex.mgevent.MGEvent;
import com.bellano.api.UICallback;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiPay;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.brivazo.mgjpaysdk.data.model.PayResultData;
import com.brivazo.mgjpaysdk.data.model.TradeMarkData;
import com.brivazo.mgjpaysdk.data.sys.PayType;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.mgjpaysdk.ui.act.PaySDKBaseAct;
import com.brivazo.mgjpaysdk.ui.widget.CaptchaButton;
import com.bellano.view.MGDialog;
import com.brivazo.mgjpfbasesdk.utils.SMSCaptchaUtils;
import com.squareup.otto.Subscribe;

public class MGBankcardCaptchaAct extends PaySDKBaseAct {
    private TextView mSmsChannelTv;
    /**
     * 0 means paying with a newly added card and 1 with an already bound card; any other value
     * sends no SMS and submits nothing.
     */
    private int mAction;
    private Button mNextBtn;
    private EditText mCaptchaEt;
    private CaptchaButton mCaptchaBtnController;

    private TextView mBindPhoneTv, mPayInfoTitleTv;
    private View mSmsInputLy;
    private String mSmsChannel;
    private MGDialog mWaitingCaptchaDialog = null;


    /**
     * When true, the next button skips payment and only runs the wrong-code counting in
     * refreshSendBtnCD.
     */
    private boolean isDebug;

    /**
     * Opens the screen with an empty channel, so setupSubViews leaves the channel label hidden.
     */
    public static void show(Context context, int action) {

        show(context, action, "");

    }

    public static void show(Context context, int action, String smsChannel) {

        show(context, action, smsChannel,false);
    }

    /**
     * The extra keys written here must match the ones read back in initDataFromIntent.
     */
    public static void show(Context context, int action, String smschannel,boolean isDebug) {

        Intent intent = new Intent(context, MGBankcardCaptchaAct.class);

        intent.putExtra("action", action);

        intent.putExtra("smsChannel",smschannel);
        intent.putExtra("isDebug",isDebug);

        context.startActivity(intent);
    }

    @Override
    protected void initDataFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing action extra defaults to 0, the add-new-card path.
        mAction = intent.getIntExtra("action", 0);
        mSmsChannel = intent.getStringExtra("smsChannel");

        isDebug = intent.getBooleanExtra("isDebug",false);

    }

    @Override
    protected int getActTitleId() {
        return R.string.cashier_title;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_bank_card_captcha;
    }

    @Override
    protected void setupSubViews() {

        mNextBtn = (Button) findViewById(R.id.btn_next);

        disableNextBtn();

        // init captcha button controller
        TextView mGetCaptchaBtn = (TextView) findViewById(R.id.re_get_captcha_btn);
        mCaptchaBtnController = CaptchaButton.init(this, mGetCaptchaBtn);

        // Resets the wrong-code counter each time the views are built, so the three-attempt rule
        // in refreshSendBtnCD counts only attempts on this screen.
        PayDataKeeper.ins().verfyCodeTryCount = 0;

        mCaptchaEt = (EditText) findViewById(R.id.captcha_et);

        TextView bankName = (TextView) findViewById(R.id.tv_bank_card_name);
        bankName.setText(PayDataKeeper.ins().getFullBankName(this));

        TextView cardNum = (TextView) findViewById(R.id.tv_bank_card_number);
        cardNum.setText(PayDataKeeper.ins().cardNo);

        mBindPhoneTv = (TextView) findViewById(R.id.tv_bank_bind_phone);

        mSmsInputLy = findViewById(R.id.sms_input_ly);
        mPayInfoTitleTv = (TextView) findViewById(R.id.pay_info_title);

        mSmsChannelTv = (TextView) findViewById(R.id.tv_sms_channel);
        mSmsChannelTv.setVisibility(View.GONE);

        initListener();


        // For a bound card the first code is requested and the countdown started as soon as the
        // screen opens; for a new card nothing is sent here.
        if (mAction == 1) {//已绑卡，再次支付

            sendSMS(mAction);
            mCaptchaBtnController.restart();

        }

        // With a channel passed in, the countdown starts and the code input is shown without
        // sending a request here; the bound phone replaces the title only when PayDataKeeper holds
        // a mobile number.
        if (!TextUtils.isEmpty(mSmsChannel)) {
            mCaptchaBtnController.restart();
            mSmsChannelTv.setVisibility(View.VISIBLE);
            mSmsChannelTv.setText(mSmsChannel);

            mSmsInputLy.setVisibility(View.VISIBLE);
            mSmsInputLy.requestFocus();
            if (!TextUtils.isEmpty(PayDataKeeper.ins().mobile)) {
                mPayInfoTitleTv.setText(R.string.bank_bind_phone);
                mBindPhoneTv.setText(PayDataKeeper.ins().mobile);
            }
        }

    }

    @Override
    protected String buildPageUrl() {
        return "mgj://pay/captcha";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the controller's onStop call in onStop below.
        mCaptchaBtnController.onResume();
    }

    private void initListener() {

        mCaptchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the keyboard once the code reaches six characters; the next button is
                // enabled for any non-empty input in afterTextChanged, whatever its length.
                if (s.length() == 6) {
                    hideKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    enableNextBtn();
                } else {
                    disableNextBtn();
                }
            }
        });

        // Restarts the countdown first, then requests a new code for the current action.
        mCaptchaBtnController.getmCaptchaBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证码倒计时
                mCaptchaBtnController.restart();

                //获取短信验证码
                sendSMS(mAction);
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the trimmed code in PayDataKeeper before pay, since pay hands ApiPay only
                // the callback.
                if (!isDebug){
                PayDataKeeper.ins().verifyCode = mCaptchaEt.getText().toString().trim();
                pay(mAction);

                }else {
                    refreshSendBtnCD();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a child started with request code 1001 returns OK.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mCaptchaBtnController.onStop();

        // Dismisses the waiting dialog only if it exists and is showing, so it does not stay up
        // over a stopped activity.
        if (mWaitingCaptchaDialog != null && mWaitingCaptchaDialog.isShowing()) {
            mWaitingCaptchaDialog.dismiss();
        }
    }

    /****************************************
     * ** MGEvent section start
     ***************************************/
    @Override
    protected boolean needMGEvent() {
        return true;
    }

    @Subscribe
    public void onEvent(Intent intent) {
        String action = intent.getAction();
        // Also catches the success and fail intents this screen posts from mPayCallBack, so a
        // finished payment closes it.
        if (action.equals("paysdk_action_success")
                || action.equals("paysdk_action_fail")
                || action.equals("action_modify_pwd_success")) {
            finish();
        }
    }

    /****************************************
     * ** MGEvent section end
     ***************************************/

    @Subscribe
    public void onCaptchaReceivedEvent(SMSCaptchaUtils.CaptchaReceivedEvent captchaReceivedEvent) {
        // Fills the field only while isWaitingForCaptchaEvent is true; setting the text fires the
        // watcher, which enables next and hides the keyboard at six characters. The cursor goes to
        // the end, or to 0 for a null code, and receiving then stops until the next sendSMS.
        if (isWaitingForCaptchaEvent()) {
            String captcha = captchaReceivedEvent.captcha;
            mCaptchaEt.setText(captcha);
            mCaptchaEt.setSelection(captcha == null ? 0 : captcha.length());
            stopReceiveCaptcha();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the shared isRequesting flag on every finish, including finishes triggered by bus
        // events.
        PayDataKeeper.ins().isRequesting = false;
    }


    //============================短信处理
    private void sendSMS(int action) {

        // Progress and SMS listening start before the request; every failure callback hides
        // progress and disables next.
        showProgress();
        startReceiveCaptcha();
        // An existing tradeMark selects the resend calls and is sent back; without one the
        // first-send calls run and handleSmsResult stores the returned tradeMark, so the next send
        // becomes a resend.
        if (!TextUtils.isEmpty(PayDataKeeper.ins().tradeMark)) {
            // The add-new-card calls send the full card and holder details from PayDataKeeper,
            // while the bound-card calls send only bindId and the pay ids.
            if (action == 0) {// 新增银行卡，再次发送短信
                ApiPay.instance(this).sendSmsAgainInAddNew(
                        PayDataKeeper.ins().tradeMark,
                        PayDataKeeper.ins().payId,
                        PayDataKeeper.ins().outPayId,
                        PayDataKeeper.ins().bankId,
                        PayDataKeeper.ins().cardType,
                        PayDataKeeper.ins().mobile,
                        PayDataKeeper.ins().certNo,
                        PayDataKeeper.ins().cardNo,
                        PayDataKeeper.ins().cardHolderName,
                        PayDataKeeper.ins().secNo,
                        PayDataKeeper.ins().effectYear,
                        PayDataKeeper.ins().effectMonth,
                        new UICallback<TradeMarkData>() {
                            @Override
                            public void onSuccess(TradeMarkData response) {
                                handleSmsResult(response);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                hideProgress();
                                disableNextBtn();
                            }
                        });
            } else if (mAction == 1) {// 已绑卡，再次发送短信

                ApiPay.instance(this).sendSmsAgainInCard(
                        PayDataKeeper.ins().tradeMark,
                        PayDataKeeper.ins().bindId,
                        PayDataKeeper.ins().payId,
                        PayDataKeeper.ins().outPayId,
                        new UICallback<TradeMarkData>() {
                            @Override
                            public void onSuccess(TradeMarkData response) {
                                handleSmsResult(response);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                hideProgress();
                                disableNextBtn();
                            }
                        });
            }
        } else {
            if (action == 0) {// 新增银行卡，首次发送短信

                ApiPay.instance(this).sendSmsInAddNew(
                        PayDataKeeper.ins().payId,
                        PayDataKeeper.ins().outPayId,
                        PayDataKeeper.ins().bankId,
                        PayDataKeeper.ins().cardType,
                        PayDataKeeper.ins().mobile,
                        PayDataKeeper.ins().certNo,
                        PayDataKeeper.ins().cardNo,
                        PayDataKeeper.ins().cardHolderName,
                        PayDataKeeper.ins().secNo,
                        PayDataKeeper.ins().effectYear,
                        PayDataKeeper.ins().effectMonth,
                        new UICallback<TradeMarkData>() {
                            @Override
                            public void onSuccess(TradeMarkData response) {
                                handleSmsResult(response);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                hideProgress();
                                disableNextBtn();
                            }
                        }
                );

            } else if (mAction == 1) {// 已绑卡，首次发送短信

                ApiPay.instance(this).sendSmsInCard(
                        PayDataKeeper.ins().bindId,
                        PayDataKeeper.ins().payId,
                        PayDataKeeper.ins().outPayId,
                        new UICallback<TradeMarkData>() {
                            @Override
                            public void onSuccess(TradeMarkData response) {
                                handleSmsResult(response);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                hideProgress();
                                disableNextBtn();
                            }
                        }
                );
            }
        }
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
     * Counts a wrong code and clears the input, which disables next through the watcher. Example:
     * the counter starts at 0, the first wrong code makes it 1 and the second 2, both below 3, so
     * coolDown runs; the third makes it 3, so the countdown restarts.
     */
    private void refreshSendBtnCD() {
        PayDataKeeper.ins().verfyCodeTryCount += 1;
        mCaptchaEt.setText("");
        if (PayDataKeeper.ins().verfyCodeTryCount < 3) {
            mCaptchaBtnController.coolDown();
        } else {
            mCaptchaBtnController.restart();
        }

    }

    /**
     * Saves the returned tradeMark so later sendSMS calls take the resend path, shows the bound
     * phone and the code input, and replaces the channel label only when the response carries a
     * non-empty description.
     */
    private void handleSmsResult(TradeMarkData data) {
        hideProgress();
        PayDataKeeper.ins().tradeMark = data.getResult().getTradeMark();

        mPayInfoTitleTv.setText(R.string.bank_bind_phone);
        mBindPhoneTv.setText(PayDataKeeper.ins().mobile);

        mSmsInputLy.setVisibility(View.VISIBLE);
        mSmsInputLy.requestFocus();

        if (!TextUtils.isEmpty(data.getResult().getChannelDes())) {
            mSmsChannelTv.setVisibility(View.VISIBLE);
            mSmsChannelTv.setText(data.getResult().getChannelDes());
        }
        showKeyboard();

    }


    /**
     * Disables next so the payment cannot be submitted twice; mPayCallBack enables it again on
     * either outcome.
     */
    private void pay(int action) {
        disableNextBtn();
        showProgressWhenSubmitted();
        if (action == 0) {//新增卡支付
            ApiPay.instance(this).addCardPay(mPayCallBack);
        } else if (action == 1) {
            ApiPay.instance(this).cardPay(mPayCallBack);
        }
    }


    /**
     * Shared by both pay paths; each outcome first enables next and hides progress, then reports
     * the result.
     */
    UICallback<PayResultData> mPayCallBack = new UICallback<PayResultData>() {
        @Override
        public void onSuccess(PayResultData payResult) {
            enableNextBtn();
            hideProgress();

            if (PayDataKeeper.ins().mOnPayListener != null) {
                PayDataKeeper.ins().mOnPayListener.onPayFinished(MGBankcardCaptchaAct.this,
                        new PaymentResult(ResultStatus.SUCCESS, PayType.shortcut));
            }

            // Posting success on the bus makes onEvent finish this screen.
            Intent intent = new Intent();
            intent.setAction("paysdk_action_success");
            MGEvent.getBus().post(intent);
        }

        @Override
        public void onFailure(int code, String msg) {
            enableNextBtn();
            hideProgress();

            // 672001 counts as a wrong code and keeps the screen open; a message of "unknow"
            // reports UNKNOW, and anything else reports FAIL. Both of those cases post the fail
            // action, which closes the screen through onEvent.
            if (code == 672001) {//验证码错误
                refreshSendBtnCD();

            } else if ("unknow".equals(msg)) {//未知状态
                if (PayDataKeeper.ins().mOnPayListener != null) {
                    PayDataKeeper.ins().mOnPayListener.onPayFinished(MGBankcardCaptchaAct.this,
                            new PaymentResult(ResultStatus.UNKNOW, PayType.shortcut));
                }
                Intent intent = new Intent();
                intent.setAction("paysdk_action_fail");
                MGEvent.getBus().post(intent);
            } else {//失败
                if (PayDataKeeper.ins().mOnPayListener != null) {
                    PayDataKeeper.ins().mOnPayListener.onPayFinished(MGBankcardCaptchaAct.this,
                            new PaymentResult(ResultStatus.FAIL, PayType.shortcut));
                }
                Intent intent = new Intent();
                intent.setAction("paysdk_action_fail");
                MGEvent.getBus().post(intent);
            }


        }
    };
}
