/*
 * Runs the SMS-code step of a union card payment. It requests a code for the card kept in
 * UpDataKeeper, and the user types it in or it is filled from an intercepted SMS. The payment is
 * then submitted and its result polled. UpDataKeeper is the state shared across the flow: it
 * supplies the card, phone and ids, and receives tradeMark, verifyCode and the wrong-code counter.
 * A send must succeed first, because pay refuses to submit without a tradeMark. Every final
 * outcome is reported to the pay listener and posted as an intent, which finishes the screen.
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
import android.widget.Button;
import android.widget.EditText;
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
import com.brivazo.mgjpaysdk.ui.widget.CaptchaButton;
import com.brivazo.mgjpfbasesdk.utils.SMSCaptchaUtils;
import com.squareup.otto.Subscribe;

public class MGUnionPayCaptchaAct extends MGUnionPayBaseAct {
    /**
     * This handler is static and shared by all instances. Poll tasks are posted with the activity
     * as their token, so onDestroy removes only this screen's tasks.
     */
    static Handler   mHandler         = new Handler();
    private TextView      mCardNumTv;
    private TextView      mPhoneTv;
    private EditText      mCaptchaEt;
    private Button        mSendBtn;
    private Button        mNextBtn;
    /**
     * Wraps mSendBtn. restart is called on every send and on the third wrong code, coolDown is
     * called on earlier wrong codes, and it also follows onResume and onStop.
     */
    private CaptchaButton mCaptchaBtnController;
    /**
     * Running total of the server-given query delays in seconds, compared against maxDelay to
     * decide when polling stops.
     */
    private int           delaySum    = 0;
    /**
     * Upper limit for delaySum, taken from the cardPay response's maxQueryDelay. It is set just
     * before the first queryResult call.
     */
    private int           maxDelay    = 0;

    /**
     * No extras are passed, because the screen reads everything it needs from UpDataKeeper.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MGUnionPayCaptchaAct.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.up_captcha_ly;
    }

    @Override
    protected void setupSubViews() {
        mCardNumTv = (TextView) mLayoutBody.findViewById(R.id.up_captcha_card_num_tv);
        mPhoneTv = (TextView) mLayoutBody.findViewById(R.id.up_captcha_phone_num_tv);
        mCaptchaEt = (EditText) mLayoutBody.findViewById(R.id.up_captcha_captcha_et);
        mSendBtn = (Button) mLayoutBody.findViewById(R.id.up_captcha_send_btn);
        mNextBtn = (Button) mLayoutBody.findViewById(R.id.next_btn);
        initView();
    }

    @Override
    protected void requestDataFromServer() {
        // Loading data for this screen means sending the first SMS code request.
        sendSMS();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button controller is kept in step with the activity lifecycle here and in onStop.
        mCaptchaBtnController.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCaptchaBtnController.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes any delayed poll still pending for this screen, so a query cannot run after the
        // screen is destroyed.
        mHandler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    private void initView() {
        String cardName = UpDataKeeper.ins().getFullBankName(this);
        String cardNo = UpDataKeeper.ins().cardNo;
        String phoneNum = UpDataKeeper.ins().mobile;
        // The card line shows the bank name followed by the card number, and is filled only when a
        // card number is known.
        if (!TextUtils.isEmpty(cardNo)) {
            mCardNumTv.setText(cardName + cardNo);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            mPhoneTv.setText(phoneNum);
        }

        mCaptchaBtnController = CaptchaButton.init(this, mSendBtn);
        // Each new screen resets the wrong-code counter that refreshSendBtnCD checks.
        UpDataKeeper.ins().verfyCodeTryCount = 0;

        mCaptchaBtnController.getmCaptchaBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the send button requests a code again through the same path as the first
                // send.
                sendSMS();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拿到验证码之后去提交订单，最后获得结果
                UpDataKeeper.ins().verifyCode = mCaptchaEt.getText().toString().trim();
                // Submission still goes through pay, which toasts instead of submitting if no
                // tradeMark has been stored yet.
                pay();
            }
        });

        mCaptchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six characters is treated as a complete code, so the keyboard is hidden;
                // submitting still needs a tap on Next.
                if (s.length() == 6) {
                    hideKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled for any non-empty input, not only six characters; for example,
                // "12" already enables it.
                if (!TextUtils.isEmpty(s.toString())) {
                    enableNextBtn();
                } else {
                    disableNextBtn();
                }
            }
        });

        // Next starts disabled until some text appears.
        disableNextBtn();
    }

    private void sendSMS() {
        // Listening for the incoming SMS starts before the request is sent, so a code that arrives
        // quickly is still caught.
        mCaptchaBtnController.restart();
        showProgress();
        startReceiveCaptcha();
        // If an earlier send stored a tradeMark, the resend call is used with that mark; otherwise
        // the first-send call is used.
        if (!TextUtils.isEmpty(UpDataKeeper.ins().tradeMark)) {
            ApiUp.getInstance(this).sendSmsAgainInCard(UpDataKeeper.ins().tradeMark,
                    UpDataKeeper.ins().bindId, UpDataKeeper.ins().payId,
                    UpDataKeeper.ins().outPayId, new UICallback<TradeMarkData>() {
                        @Override
                        public void onSuccess(TradeMarkData response) {
                            handleSmsResult(response);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure, tradeMark keeps its previous value and Next is disabled.
                            hideProgress();
                            disableNextBtn();
                        }
                    });
        } else {
            ApiUp.getInstance(this).sendSmsInCard(UpDataKeeper.ins().bindId, UpDataKeeper.ins().payId,
                    UpDataKeeper.ins().outPayId, new UICallback<TradeMarkData>() {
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
    }

    private void handleSmsResult(TradeMarkData data) {
        hideProgress();
        // Stores the tradeMark that pay requires and that later resends pass back.
        UpDataKeeper.ins().tradeMark = data.getResult().getTradeMark();
        mCaptchaEt.requestFocus();
    }

    /**
     * 如果验证码错误3次，则要求重新发送短信
     */
    private void refreshSendBtnCD() {
        // The counter lives in UpDataKeeper. Tries 1 and 2 call coolDown, and the third and later
        // call restart; for example, 2 becomes 3, which fails the < 3 test, so restart is called.
        UpDataKeeper.ins().verfyCodeTryCount++;
        mCaptchaEt.setText("");//清除验证码
        if (UpDataKeeper.ins().verfyCodeTryCount < 3) {
            mCaptchaBtnController.coolDown();
        } else {
            mCaptchaBtnController.restart();
        }
    }

    private void disableNextBtn() {
        // Clickable and enabled are always switched together.
        mNextBtn.setClickable(false);
        mNextBtn.setEnabled(false);
    }

    private void enableNextBtn() {
        mNextBtn.setClickable(true);
        mNextBtn.setEnabled(true);
    }

    /**
     * queryDelay is the wait in seconds before the next poll. The limit is checked before waiting,
     * so once delaySum reaches maxDelay the flow ends as UNKNOW. Example with maxDelay 10 and
     * delays 3, 4, 5: the sums are 3, then 7, then 12, and the call carrying the 5 sees 12 >= 10
     * and gives up without waiting.
     */
    private void queryResult(int queryDelay) {
        if (delaySum >= maxDelay) {
            PinkToast.makeText(this, R.string.up_pay_result_unknow_toast, Toast.LENGTH_SHORT).show();
            // Reports the unknown result to the listener, then posts a fail intent, which
            // receiveEvent turns into finishing the screen.
            UpDataKeeper.ins().mOnPayListener.onPayFinished(this, new PaymentResult(ResultStatus.UNKNOW, PayType.upPay));

            Intent intent = new Intent();
            intent.setAction("paysdk_action_fail");
            MGEvent.getBus().post(intent);
        } else {
            showProgress();
            // The delay in seconds is converted to milliseconds on the uptime clock; for example,
            // 3 gives now + 3000 ms.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    ApiUp.getInstance(MGUnionPayCaptchaAct.this).requestPayResult(new UICallback<AsyncResultData>() {
                        @Override
                        public void onSuccess(AsyncResultData response) {
                            hideProgress();
                            int queryDelay = response.getResult().queryDelay;
                            // The delay is added before the zero check, so a zero delay leaves
                            // delaySum unchanged.
                            delaySum = delaySum + queryDelay;
                            // A zero delay from the server is taken as a finished, successful
                            // payment.
                            if (queryDelay == 0) {
                                UpDataKeeper.ins().mOnPayListener.onPayFinished(
                                        MGUnionPayCaptchaAct.this,
                                        new PaymentResult(ResultStatus.SUCCESS, PayType.upPay));

                                Intent intent = new Intent();
                                intent.setAction("paysdk_action_success");
                                MGEvent.getBus().post(intent);
                            } else {
                                // A nonzero delay schedules another poll after that many seconds,
                                // subject to the maxDelay check.
                                queryResult(queryDelay);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            hideProgress();
                            // A failed query ends the flow as FAIL, with no further polling.
                            UpDataKeeper.ins().mOnPayListener.onPayFinished(MGUnionPayCaptchaAct.this, new PaymentResult(ResultStatus.FAIL, PayType.upPay));

                            Intent intent = new Intent();
                            intent.setAction("paysdk_action_fail");
                            MGEvent.getBus().post(intent);
                        }
                    });
                }
            }, this, SystemClock.uptimeMillis() + queryDelay * 1000);
        }
    }

    private void pay() {
        // An empty tradeMark means no send has succeeded yet, so only a toast is shown and nothing
        // is submitted.
        if (TextUtils.isEmpty(UpDataKeeper.ins().tradeMark)) {
            PinkToast.makeText(MGUnionPayCaptchaAct.this
                    , R.string.up_captcha_sms_empty_trademark_err_notice
                    , Toast.LENGTH_SHORT).show();

        } else {
            // Next is disabled while the payment is submitted; both callback branches enable it
            // again.
            disableNextBtn();
            showProgressWhenSubmitted();
            ApiUp.getInstance(MGUnionPayCaptchaAct.this).cardPay(mPayCallBack);
        }
    }

    UICallback<AsyncResultData> mPayCallBack = new UICallback<AsyncResultData>() {
        @Override
        public void onSuccess(AsyncResultData payResult) {
            enableNextBtn();
            hideProgress();
            //支付成功查询结果
            int queryDelay = payResult.getResult().queryDelay;
            // delaySum includes this first delay before queryResult checks it; for example, a
            // delay of 2 with a maximum of 10 gives 2 < 10, so the first poll runs 2 seconds
            // later.
            maxDelay = payResult.getResult().maxQueryDelay;
            delaySum = delaySum + queryDelay;
            queryResult(queryDelay);
        }

        @Override
        public void onFailure(int code, String msg) {
            enableNextBtn();
            hideProgress();
            // This code keeps the screen open for another try. Any other failure code ends the
            // flow as FAIL and posts a fail intent.
            if (code == 672001) {//验证码错误
                refreshSendBtnCD();
            } else {
                UpDataKeeper.ins().mOnPayListener.onPayFinished(MGUnionPayCaptchaAct.this, new PaymentResult(ResultStatus.FAIL, PayType.upPay));

                Intent intent = new Intent();
                intent.setAction("paysdk_action_fail");
                MGEvent.getBus().post(intent);
            }
        }
    };

    @Subscribe
    public void onCaptchaReceivedEvent(SMSCaptchaUtils.CaptchaReceivedEvent event) {
        // Events are used only while a receive started by sendSMS is still active. The code is
        // written into the field, the cursor is moved to its end (0 when the code is null), and
        // listening stops.
        if (isWaitingForCaptchaEvent()) {
            String captcha = event.captcha;
            // Setting the text triggers the watcher, so Next is enabled and a six-character code
            // hides the keyboard.
            mCaptchaEt.setText(captcha);
            mCaptchaEt.setSelection(captcha == null ? 0 : captcha.length());

            stopReceiveCaptcha();
        }
    }

    @Subscribe
    public void onEvent(Intent intent) {
        // Bus intents are forwarded to receiveEvent, so success, fail, close or password-modified
        // actions finish this screen.
        receiveEvent(intent);
    }
}
