/*
 * Runs a single payment through one of several channels (an in-app wallet, a bound or new bank
 * card, Alipay, WeChat, or a union-pay screen) and reports the outcome to an OnPayListener and as
 * success or fail Intents on the MGEvent bus. The caller must call start() before pay() and stop()
 * afterwards, because start() registers the WeChat result receiver and the Otto subscriber that
 * later steps depend on. Flow state (payId, modou use, bind id, password, tokens and the
 * isRequesting guard) lives in the PayDataKeeper singleton and is read back by later steps instead
 * of being passed along. Screens such as the password and bank-card check screens return their
 * input as Intents, which onEvent routes back into the waiting flow.
 */
package com.brivazo.mgjpaysdk.instance.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixronex.mgevent.MGEvent;
import com.bellano.api.BaseApi;
import com.bellano.api.RefreshSignListener;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiPay;
import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.sysazo.knight.pay.data.BankCardInfoData;
import com.brivazo.mgjpaysdk.data.model.CheckOutData;
import com.brivazo.mgjpaysdk.data.model.CheckoutParams;
import com.brivazo.mgjpaysdk.data.model.PayPasswordSetData;
import com.brivazo.mgjpaysdk.data.model.PayResultData;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpaysdk.data.sys.PayType;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.mgjpaysdk.data.token.AliPayToken;
import com.brivazo.mgjpaysdk.instance.SDKInstance;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.BasePayParams;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.MoguPayParams;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.MoguPayType;
import com.brivazo.mgjpaysdk.ui.act.flow.newup.MGUnionPayIndex;
import com.brivazo.mgjpaysdk.ui.act.flow.shortcut.MGBankcardCaptchaAct;
import com.brivazo.mgjpaysdk.ui.act.flow.shortcut.MGBankcardCheckAct;
import com.brivazo.mgjpaysdk.ui.act.flow.shortcut.MGBankcardNumberAct;
import com.brivazo.mgjpaysdk.ui.act.pwd.MGSafePWAct;
import com.brivazo.mgjpaysdk.util.ThirdPayUtil;
import com.brivazo.mgjpaysdk.util.UserManager;
import com.brivazo.mgjpaysdk.util.Utils;
import com.brivazo.mgjpfbasesdk.utils.CheckUtils;
import com.squareup.otto.Subscribe;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 支付任务
 */
public class PayTask extends AsyncTask {
    /**
     * Used for string lookup, launching screens and obtaining ApiPay and SDKInstance; the receiver
     * is registered and unregistered on this same activity.
     */
    private Activity mAct;
    /**
     * May be null; every completion branch checks it before calling it.
     */
    private OnPayListener mOnPayListener;
    /**
     * ----------------------------------------------------------
     * <p>
     * 微信
     * ----------------------------------------------------------
     */
    // 微信是否有请求到服务端下单的动作,本次生命周期内
    protected boolean mHadPayRequest = false;
    /**
     * ----------------------------------------------------------
     * <p>
     * 蘑菇卡
     * ----------------------------------------------------------
     */
    private MoguPayType mMoguPayType;
    /**
     * ----------------------------------------------------------
     * <p>
     * 验证密码成功，再回调到各自的支付流程里
     * ----------------------------------------------------------
     */
    private OnPasswordInputListener onPasswordInputListener;
    /**
     * Shared by the password-input path and the three key_verify_ok_* event paths, so each wallet
     * payment ends in onDirectPayFinished whichever way the password arrived.
     */
    private UICallback mDirectPayUICallback = new UICallback<MGBaseData>() {
        @Override
        public void onSuccess(MGBaseData response) {
            onDirectPayFinished(ResultStatus.SUCCESS);
        }

        @Override
        public void onFailure(int code, String msg) {
            onDirectPayFinished(ResultStatus.FAIL);
        }

        /**
         * 蘑菇卡的二级支付处理完成
         */
        private void onDirectPayFinished(ResultStatus status) {
            // The guard is cleared before the listener runs, so a listener that starts a new
            // payment is not blocked by pay().
            PayDataKeeper.ins().isRequesting = false;
            // Only SUCCESS or FAIL is ever passed in from the two callbacks above.
            switch (status) {
                case SUCCESS:
                    postPaySuccessEvent();
                    break;

                case FAIL:
                    postPayFailEvent();
                    break;
            }

            if (mOnPayListener != null) {
                // The PayType is taken from mMoguPayType as set by the last payWithMoguPay call,
                // not from the type sent to moguDirectPay.
                mOnPayListener.onPayFinished(mAct, new PaymentResult(status, getPayType(mMoguPayType)));
            }

            // Closes the beforeTask issued just before moguDirectPay was called.
            SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
        }

        private PayType getPayType(MoguPayType moguPayType) {
            // For example fund maps to PayType.fund, while addNew or card fall through to
            // PayType.other.
            return moguPayType == MoguPayType.balance ? PayType.balance
                    : (moguPayType == MoguPayType.fund ? PayType.fund
                            : (moguPayType == MoguPayType.MAILO ? PayType.MAILO : PayType.other));
        }

    };
    /**
     * ----------------------------------------------------------
     * <p>
     * 广播
     * ----------------------------------------------------------
     */
    protected BroadcastReceiver mWeixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mHadPayRequest becomes true only after sendReq, so a broadcast that arrives without
            // a pending request from this task is ignored.
            if (mHadPayRequest) {
                // A missing extra yields -1, which falls into the default branch and is reported
                // as a failure.
                int result = intent.getIntExtra("weixin_result", -1);
                // 重置微信是否有请求支付的状态
                mHadPayRequest = false;
                String message = "";
                ResultStatus resultStatus = null;
                switch (result) {
                    // Success returns early so the shared failure tail below is skipped; the
                    // success event is posted only when a listener exists.
                    case 0:
                        message = mAct.getString(R.string.pay_success);
                        resultStatus = ResultStatus.SUCCESS;

                        if (mOnPayListener != null) {
                            postPaySuccessEvent();

                            mOnPayListener.onPayFinished(context, new PaymentResult(ResultStatus.SUCCESS, PayType.wechatPay));
                        }
                        return;
                    // A cancel only shows a toast and returns, so neither an event nor a listener
                    // call happens.
                    case -2:
                        message = mAct.getString(R.string.pay_cancel);
                        PinkToast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        return;
                    // Both this case and the default break out to the shared failure report below.
                    case -5:// 微信版本过低
                        message = mAct.getString(R.string.weixin_version_low);
                        break;
                    default:
                        message = mAct.getString(R.string.pay_fail);
                        break;
                }

                // Unlike the success case, the fail event is posted even when there is no
                // listener.
                postPayFailEvent();

                resultStatus = ResultStatus.FAIL;

                if (mOnPayListener != null) {
                    mOnPayListener.onPayFinished(context, new PaymentResult(resultStatus, PayType.wechatPay));
                }
            }
        }
    };

    public PayTask(Activity act, OnPayListener onPayListener) {
        mAct = act;
        mOnPayListener = onPayListener;
        // The listener is also stored in the shared keeper, where other code can read it.
        PayDataKeeper.ins().mOnPayListener = onPayListener;
    }

    /**
     * onEvent below matches none of these action strings, so this task ignores its own success and
     * fail events.
     */
    private void postPaySuccessEvent() {
        Intent intent = new Intent();
        intent.setAction("paysdk_action_success");
        MGEvent.getBus().post(intent);
    }

    private void postPayFailEvent() {
        Intent intent = new Intent();
        intent.setAction("paysdk_action_fail");
        MGEvent.getBus().post(intent);
    }

    /**
     * 开始
     */
    public void start() {
        // 动态注册一个广播
        IntentFilter wxIntentFilter = new IntentFilter("weixin_action");
        // The receiver must be registered here for the WeChat result to reach this task; stop()
        // unregisters it, and Android throws IllegalArgumentException if stop() runs without a
        // prior start().
        mAct.registerReceiver(mWeixinReceiver, wxIntentFilter);

        // 注册事件
        MGEvent.register(this);
    }

    /**
     * 销毁
     */
    public void stop() {
        mAct.unregisterReceiver(mWeixinReceiver);
        MGEvent.unregister(this);

        // Resets the shared flow state so that the next task starts empty.
        PayDataKeeper.ins().clean();
    }

    /**
     * 开始支付
     */
    public void pay(BasePayParams params) {
        // A null request is dropped silently, and no listener call is made.
        if (params == null) {
            return;
        }

        // Blocks a second payment while one is in flight; each flow sets the flag and clears it in
        // its callbacks.
        if (PayDataKeeper.ins().isRequesting) {// 如果正在走支付流程
            return;
        }
        // Cleared before the new payId and modou use are stored, so values from an earlier payment
        // cannot leak into this one.
        PayDataKeeper.ins().clean();

        UserInfo userInfo = params.getUserInfo();
        if (userInfo != null) {
            // Login state goes to UserManager and BaseApi; when BaseApi asks for a sign refresh,
            // the request is forwarded to the caller's refresh listener.
            UserManager.instance().init(userInfo);

            BaseApi.getInstance().setUserInfo(userInfo.isLogin, userInfo.uid, userInfo.sign);
            BaseApi.getInstance().setOnRefreshSignListener(new RefreshSignListener() {
                @Override
                public void onRefreshSign() {
                    userInfo.getOnNeedRefreshListener().refresh();
                }
            });
        }

        // Later steps read these two values from the keeper rather than from params.
        PayDataKeeper.ins().mModouUse = params.getModouUse();
        PayDataKeeper.ins().payId = params.getPayId();

        // A type with no case, or moguPay with params that are not MoguPayParams, ends here
        // without any callback.
        switch (params.paymentType) {
            case moguPay:

                if (params instanceof MoguPayParams) {
                    payWithMoguPay((MoguPayParams) params);
                }

                break;

            case aliPay:
                payWithAliPay();
                break;

            case wechatPay:
                payWithWeChatPay();
                break;

            case upPay:
                payWithNewUp();
                break;
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return null;
    }

    /**
     * 蘑菇卡支付
     */
    private void payWithMoguPay(final MoguPayParams params) {
        // Each branch below must end with afterTask, either directly or through its callbacks, to
        // balance this beforeTask.
        SDKInstance.instance(mAct).getNetTaskUICallback().beforeTask();
        PayDataKeeper.ins().isRequesting = true;

        mMoguPayType = params.getType();
        // The three wallet types share one flow. If a password is set, MGSafePWAct collects it and
        // returns it as a KEY_IN_PAY_TASK event to onPasswordInputListener. Otherwise the
        // bank-card check screen later posts the matching key_verify_ok_* action, which onEvent
        // handles.
        switch (mMoguPayType) {
            case balance:
            case fund:
            case MAILO:
                // 先检测是否设置过支付密码
                ApiPay.instance(mAct).checkPasswordSet(new UICallback<PayPasswordSetData>() {
                    @Override
                    public void onSuccess(PayPasswordSetData data) {
                        SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                        // The guard and the spinner are released as soon as the check returns;
                        // moguDirectPay later opens its own beforeTask.
                        PayDataKeeper.ins().isRequesting = false;

                        if (data.getResult().isSet) {
                            onPasswordInputListener = new OnPasswordInputListener() {
                                @Override
                                public void onPwdInput(String pwd) {

                                    // 拼凑支付参数
                                    CheckoutParams cp = new CheckoutParams();
                                    // Here the checkout params come from the captured params
                                    // object, while the key_verify_ok_* paths in onEvent read the
                                    // same fields from the keeper.
                                    cp.setPayId(params.getPayId()).setModouUse(params.getModouUse());

                                    SDKInstance.instance(mAct).getNetTaskUICallback().beforeTask();
                                    ApiPay.instance(mAct).moguDirectPay(mMoguPayType, cp, pwd, mDirectPayUICallback);
                                }
                            };
                            MGSafePWAct.show(mAct, "KEY_IN_PAY_TASK");
                        } else {
                            MGBankcardCheckAct.show(mAct, data.getResult().getRealName(), getBankcardCheckAction(mMoguPayType));
                        }
                    }

                    private String getBankcardCheckAction(MoguPayType moguPayType) {
                        // For example balance gives "key_verify_ok_balance"; any other type gives
                        // "", although only the three listed types reach this point.
                        return moguPayType == MoguPayType.balance ? "key_verify_ok_balance"
                                : (moguPayType == MoguPayType.fund ? "key_verify_ok_fund"
                                        : (moguPayType == MoguPayType.MAILO ? "key_verify_ok_mailo" : ""));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        PayDataKeeper.ins().isRequesting = false;
                        SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                    }
                });
                break;

            case addNew:// 新增信用卡支付
                // Only the card-number screen is opened here; the spinner is stopped right away
                // because no request was made.
                MGBankcardNumberAct.show(mAct);
                SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                break;

            case card:// 已绑卡内的信用卡
                payWithCard(params);
                break;
        }
    }

    private void payWithCard(MoguPayParams params) {
        // An empty bind id ends the flow with the guard and spinner released, and no listener call
        // is made.
        PayDataKeeper.ins().bindId = params.getBindId();
        if (!TextUtils.isEmpty(PayDataKeeper.ins().bindId)) {
            // 再检测是否设置过支付密码
            ApiPay.instance(mAct).checkPasswordSet(new UICallback<PayPasswordSetData>() {
                @Override
                public void onSuccess(PayPasswordSetData data) {
                    SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();

                    PayDataKeeper.ins().isRequesting = false;

                    if (data.getResult().isSet) {
                        // With a password already set, pre-pay must still ask for it (false).
                        // Otherwise the check screen posts key_verify_ok_card, and onEvent stores
                        // the new password and calls prePayForCard(true).
                        prePayForCard(mAct, false);
                    } else {
                        MGBankcardCheckAct.show(mAct, data.getResult().getRealName(),
                                "key_verify_ok_card");
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    PayDataKeeper.ins().isRequesting = false;
                    SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                }
            });
        } else {
            PayDataKeeper.ins().isRequesting = false;
            SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
        }
    }

    /**
     * 信用卡pre支付
     *
     * @param ctx
     * @param isPwdNewSet 新建的密码是否包含在其中
     */
    private void prePayForCard(final Context ctx, final boolean isPwdNewSet) {

        SDKInstance.instance(mAct).getNetTaskUICallback().beforeTask();

        ApiPay.instance(mAct).preShortcutPayById(PayDataKeeper.ins().bindId,
                PayDataKeeper.ins().payId, PayDataKeeper.ins().mModouUse,
                new UICallback<BankCardInfoData>() {
                    @Override
                    public void onSuccess(BankCardInfoData bankCardInfoData) {
                        SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();

                        // These response values are kept in the keeper for captchaPay and the
                        // captcha screen; tradeMark is reset for the new attempt.
                        PayDataKeeper.ins().tradeMark = "";
                        PayDataKeeper.ins().isFreeSmsCode = bankCardInfoData.getResult()
                                .isFreeSmscode();
                        PayDataKeeper.ins().outPayId = bankCardInfoData.getResult().getOutPayId();
                        PayDataKeeper.ins().passwordToken = bankCardInfoData.getResult()
                                .getPasswordToken();

                        PayDataKeeper.ins().setBankCardInfo(bankCardInfoData);
                        // The password screen is shown only when the password was not just set and
                        // the server returned no password token. For example, false with a token
                        // of "" asks for the password, while a non-empty token goes straight to
                        // captchaPay.
                        if (!isPwdNewSet && TextUtils.isEmpty(PayDataKeeper.ins().passwordToken)) {
                            onPasswordInputListener = new OnPasswordInputListener() {
                                @Override
                                public void onPwdInput(String pwd) {
                                    PayDataKeeper.ins().password = pwd;

                                    // 启动对应的跳转
                                    captchaPay();
                                }
                            };
                            MGSafePWAct.show(mAct, "KEY_IN_PAY_TASK");
                        } else {
                            // 启动对应的跳转
                            captchaPay();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        PayDataKeeper.ins().isRequesting = false;
                        SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                    }
                });
    }

    /**
     * 快捷支付<br/>
     * 免短信时直接支付，否则发短信
     */
    private void captchaPay() {
        // isFreeSmsCode comes from the pre-pay response; when it is true the card is charged at
        // once and the result is reported as PayType.shortcut.
        if (PayDataKeeper.ins().isFreeSmsCode) {
            SDKInstance.instance(mAct).getNetTaskUICallback().beforeTask();
            ApiPay.instance(mAct).cardPay(new UICallback<PayResultData>() {
                @Override
                public void onSuccess(PayResultData response) {
                    PayDataKeeper.ins().isRequesting = false;

                    if (mOnPayListener != null) {
                        // As in the WeChat receiver, the success event is posted only when a
                        // listener exists, while the fail event below is posted always.
                        postPaySuccessEvent();

                        mOnPayListener.onPayFinished(mAct, new PaymentResult(ResultStatus.SUCCESS, PayType.shortcut));
                    }

                    SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                }

                @Override
                public void onFailure(int code, String msg) {
                    PayDataKeeper.ins().isRequesting = false;

                    postPayFailEvent();

                    if (mOnPayListener != null) {
                        mOnPayListener.onPayFinished(mAct, new PaymentResult(ResultStatus.FAIL, PayType.shortcut));
                    }
                    SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                }
            });
        } else {
            // 发短信
            MGBankcardCaptchaAct.show(mAct, 1);
        }
    }

    /*
     * 支付宝支付
     */
    private void payWithAliPay() {
        // 先去服务器请求post
        toThirdPay(ApiPay.ThirdPayType.AliPay, PayDataKeeper.ins().payId, new UICallback<CheckOutData>() {
            @Override
            public void onSuccess(CheckOutData data) {
                AliPayToken aliPayToken = data.getResult().getAliPayToken();

                StringBuilder orderInfo = new StringBuilder();
                // Each field is written as key="value" and the fields are joined with &. For
                // example, a service of x becomes service="x".
                String temp = "%s=\"%s\"";

                orderInfo
                        // service
                        .append(String.format(temp, "service", aliPayToken.getService()))
                        .append("&")
                                // 签约合作者身份ID
                        .append(String.format(temp, "partner", aliPayToken.getPartner()))
                        .append("&")
                                // notify_url
                        .append(String.format(temp, "notify_url", aliPayToken.getNotify_url()))
                        .append("&")
                                // _input_charset
                        .append(String.format(temp, "_input_charset", aliPayToken.get_input_charset()))
                        .append("&")
                                // out_trade_no
                        .append(String.format(temp, "out_trade_no", aliPayToken.getOut_trade_no()))
                        .append("&")
                                // subject
                        .append(String.format(temp, "subject", aliPayToken.getSubject()))
                        .append("&")
                                // payment_type
                        .append(String.format(temp, "payment_type", aliPayToken.getPayment_type()))
                        .append("&")
                                // seller_id
                        .append(String.format(temp, "seller_id", aliPayToken.getSeller_id()))
                        .append("&")
                                // total_fee
                        .append(String.format(temp, "total_fee", aliPayToken.getTotal_fee()))
                        .append("&")
                                // body
                        .append(String.format(temp, "body", aliPayToken.getBody()))
                        .append("&")
                                // it_b_pay
                        .append(String.format(temp, "it_b_pay", aliPayToken.getIt_b_pay()))
                        .append("&")
                                // sign
                        .append(String.format(temp, "sign", aliPayToken.getSign()))
                        .append("&")
                                // sign_type
                        .append(String.format(temp, "sign_type", aliPayToken.getSign_type()));

                // The name is fully qualified because it clashes with this class's own name.
                com.alipay.android.app.pay.PayTask aliPayTask = new com.alipay.android.app.pay.PayTask(mAct,
                        new com.alipay.android.app.pay.PayTask.OnPayListener() {
                    @Override
                    public void onPaySuccess(Context context, String resultStatus, String memo,
                            String result) {
                        // Only "9000" is treated as success; any other status delivered to
                        // onPaySuccess reports nothing.
                        if ("9000".equals(resultStatus)) {
                            CheckUtils.checkAssert(mOnPayListener != null,
                                    "mOnPayListener == null!!!");
                            if (mOnPayListener != null) {
                                mOnPayListener.onPayFinished(context, new PaymentResult(
                                        ResultStatus.SUCCESS, PayType.aliPay));
                            }
                            postPaySuccessEvent();
                        }
                    }

                    @Override
                    public void onPayFailed(Context context, String resultStatus, String memo,
                            String result) {
                        // "6001" only shows a cancel toast; any other failure status posts the
                        // fail event and informs the listener.
                        if ("6001".equals(resultStatus)) {
                            PinkToast.makeText(context, mAct.getString(R.string.pay_cancel), Toast.LENGTH_SHORT).show();
                        } else {
                            postPayFailEvent();
                            if (mOnPayListener != null) {
                                mOnPayListener.onPayFinished(context, new PaymentResult(ResultStatus.FAIL, PayType.aliPay));
                            }
                        }
                    }
                });
                aliPayTask.pay(orderInfo.toString());

                // The guard is released once the order string has been handed to the SDK; the
                // result arrives later through the listener above.
                PayDataKeeper.ins().isRequesting = false;
                SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
            }

            @Override
            public void onFailure(int code, String msg) {
                PayDataKeeper.ins().isRequesting = false;
                SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
            }
        });
    }

    /*
     * 微信支付
     */
    private void payWithWeChatPay() {

        // 先去服务器请求post
        toThirdPay(ApiPay.ThirdPayType.WeixinPay, PayDataKeeper.ins().payId,
                new UICallback<CheckOutData>() {
                    @Override
                    public void onSuccess(CheckOutData data) {
                        ThirdPayUtil thirdPayUtil = ThirdPayUtil.instance();
                        // When the app is missing, the flow ends with the guard and spinner
                        // released, a toast, and a market page; no listener call is made.
                        if (!thirdPayUtil.getWeixin(mAct).isWXAppInstalled()) {

                            PayDataKeeper.ins().isRequesting = false;
                            SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();

                            // 弹出安装微信客户端提示
                            PinkToast.makeText(mAct, mAct.getString(R.string.pay_not_install_weixin),
                                    Toast.LENGTH_SHORT).show();

                            // 跳转到市场进行下载
                            toMarket();
                            return;
                        }

                        // 微信支持支付的最低API版本
                        boolean isPaySupported = thirdPayUtil.getWeixin(mAct).getWXAppSupportAPI()
                                >= 570425345 ? true
                                : false;
                        if (!isPaySupported) {

                            PayDataKeeper.ins().isRequesting = false;
                            SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();

                            // 微信版本过低
                            PinkToast.makeText(mAct, mAct.getString(R.string.pay_low_version_weixin), Toast.LENGTH_SHORT).show();

                            // 跳转到市场进行下载
                            toMarket();
                            return;
                        }

                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        // All request fields except appId come from the server's weChatToken; the
                        // numeric timestamp is converted to a string.
                        req.partnerId = data.getResult().weChatToken.getPartnerid();
                        req.prepayId = data.getResult().weChatToken.getPrepayid();
                        req.nonceStr = data.getResult().weChatToken.getNoncestr();
                        req.timeStamp = String.valueOf(data.getResult().weChatToken.timestamp);
                        req.packageValue = data.getResult().weChatToken.getPackageValue();
                        req.sign = data.getResult().weChatToken.getSign();

                        // 发送请求到微信
                        thirdPayUtil.getWeixin(mAct).sendReq(req);
                        // 将微信是否有请求到服务端下单该为true
                        mHadPayRequest = true;

                        PayDataKeeper.ins().isRequesting = false;
                        SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        PayDataKeeper.ins().isRequesting = false;
                        SDKInstance.instance(mAct).getNetTaskUICallback().afterTask();
                    }
                });

    }

    /**
     * 银联新版支付
     */
    private void payWithNewUp() {
        // 防止快速下单
        PayDataKeeper.ins().isRequesting = true;
        // The union-pay screen reports through its own listener; this wrapper clears the guard,
        // posts an event only for SUCCESS or FAIL and only when a listener exists, then passes the
        // result on unchanged.
        MGUnionPayIndex.show(mAct, PayDataKeeper.ins().payId, PayDataKeeper.ins().mModouUse, new OnPayListener() {
            @Override
            public void onPayFinished(Context context, PaymentResult result) {
                PayDataKeeper.ins().isRequesting = false;
                if (mOnPayListener != null) {
                    switch (result.resultStatus) {
                        case SUCCESS:
                            postPaySuccessEvent();
                            break;
                        case FAIL:
                            postPayFailEvent();
                            break;
                        default:
                            break;
                    }

                    mOnPayListener.onPayFinished(context, result);
                }
            }
        });
    }

    /**
     * 发起第三方支付
     *
     * @param payType
     * @param tradeId
     * @param callback
     */
    private void toThirdPay(ApiPay.ThirdPayType payType, String tradeId,
            UICallback<CheckOutData> callback) {
        // When the flag is already set, neither onSuccess nor onFailure of the callback is ever
        // called.
        if (PayDataKeeper.ins().isRequesting) {// 如果正在走支付流程
            return;
        }
        SDKInstance.instance(mAct).getNetTaskUICallback().beforeTask();
        PayDataKeeper.ins().isRequesting = true;

        // The modou-use value is read from the keeper, where pay() stored it.
        ApiPay.instance(mAct).thirdPay(payType, tradeId, PayDataKeeper.ins().mModouUse, callback);
    }

    /**
     * ----------------------------------------------------------
     * <p>
     * 事件回调区域<br/>
     * <p>
     * 同一流程的多个按钮点击事件，用EventBus统一起来
     * ----------------------------------------------------------
     */
    /**
     * 用于分发不同的事件
     *
     * @param intent
     */
    @Subscribe
    public void onEvent(Intent intent) {
        // Requests are routed by action: the password for a waiting listener, or a password
        // captured after bank-card verification.
        if (null == intent) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // 输入密码
        if (action.equals("KEY_IN_PAY_TASK")) {
            // If no flow set a listener, the password is dropped; the most recently assigned
            // listener wins.
            String pwd = intent.getStringExtra("key_request_password");

            if (onPasswordInputListener != null) {
                onPasswordInputListener.onPwdInput(pwd);
            }
        }
        // 验证成功之后输入密码
        else if (action.equals("key_verify_ok_card")) {
            // Because the password is stored first, prePayForCard(true) skips asking for it again.
            PayDataKeeper.ins().password = intent.getStringExtra("key_request_password");

            prePayForCard(mAct, true);
        } else if (action.equals("key_verify_ok_balance")) {

            // The three verify branches differ only in the MoguPayType sent, and each finishes in
            // mDirectPayUICallback.
            PayDataKeeper.ins().password = intent.getStringExtra("key_request_password");

            // 拼凑支付参数
            CheckoutParams cp = new CheckoutParams();
            cp.setPayId(PayDataKeeper.ins().payId).setModouUse(
                    PayDataKeeper.ins().mModouUse);

            SDKInstance.instance(mAct).getNetTaskUICallback().beforeTask();
            ApiPay.instance(mAct).moguDirectPay(MoguPayType.balance, cp,
                    PayDataKeeper.ins().password, mDirectPayUICallback);
        } else if (action.equals("key_verify_ok_fund")) {

            PayDataKeeper.ins().password = intent.getStringExtra("key_request_password");

            // 拼凑支付参数
            CheckoutParams cp = new CheckoutParams();
            cp.setPayId(PayDataKeeper.ins().payId).setModouUse(
                    PayDataKeeper.ins().mModouUse);

            SDKInstance.instance(mAct).getNetTaskUICallback().beforeTask();
            ApiPay.instance(mAct).moguDirectPay(MoguPayType.fund, cp,
                    PayDataKeeper.ins().password, mDirectPayUICallback);
        } else if (action.equals("key_verify_ok_mailo")) {

            PayDataKeeper.ins().password = intent.getStringExtra("key_request_password");

            // 拼凑支付参数
            CheckoutParams cp = new CheckoutParams();
            cp.setPayId(PayDataKeeper.ins().payId).setModouUse(
                    PayDataKeeper.ins().mModouUse);

            SDKInstance.instance(mAct).getNetTaskUICallback().beforeTask();
            ApiPay.instance(mAct).moguDirectPay(MoguPayType.MAILO, cp,
                    PayDataKeeper.ins().password, mDirectPayUICallback);
        }
    }

    private void toMarket() {
        // Opens the app-store page for the given package name.
        Utils.toMarket(mAct, "com.tencent.mm");
    }

    /**
     * Assigned by the wallet flow or by card pre-pay, and called from onEvent when the password
     * screen returns.
     */
    private interface OnPasswordInputListener {
        void onPwdInput(String pwd);
    }
}
