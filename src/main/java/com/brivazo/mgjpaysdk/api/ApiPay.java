/*
 * Sends the payment SDK's network calls: cashier setup, shortcut card payment, SMS code sending,
 * password and real-name checks, third-party payments and direct balance payments. Every request
 * merges its own fields with the shared parameters from PaySDKSysParamUtil and goes through
 * BaseApi, which answers on a UICallback. Calls that encrypt fields first fetch a random number
 * with getSrandNum and derive an AES key from it with getKey, so the real request is built inside
 * that first callback. Card payment and SMS sending return only delays at first; the client then
 * polls resultQuery on a Handler until status 1 or until the summed delay reaches the server's
 * maximum.
 */
package com.brivazo.mgjpaysdk.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixronex.utils.EncryptUtil;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.brivazo.mgjpaysdk.data.model.AsyncResultData;
import com.sysazo.knight.pay.data.BankCardInfoData;
import com.brivazo.mgjpaysdk.data.model.CheckOutData;
import com.brivazo.mgjpaysdk.data.model.CheckoutDataV4;
import com.brivazo.mgjpaysdk.data.model.CheckoutParams;
import com.brivazo.mgjpaysdk.data.model.PayPasswordSetData;
import com.brivazo.mgjpaysdk.data.model.PayResultData;
import com.brivazo.mgjpaysdk.data.model.QueryPayResultData;
import com.brivazo.mgjpaysdk.data.model.QuerySmsResultData;
import com.brivazo.mgjpaysdk.data.model.SrandNumInfo;
import com.brivazo.mgjpaysdk.data.model.TradeMarkData;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.MoguPayType;
import com.brivazo.mgjpaysdk.util.AESUtil;
import com.brivazo.mgjpaysdk.util.PaySDKSysParamUtil;
import com.brivazo.mgjpaysdk.util.RSAUtil;
import com.brivazo.mgjpaysdk.util.UserManager;

import java.util.HashMap;
import java.util.Map;

public class ApiPay {
    /**
     * Base paths for the three endpoint groups; only the cashier group gets the version suffix
     * below appended.
     */
    private static final String REQ_API_F_PWD_PRE = "https://f.shop.example/pay/api/pwd/";
    private static final String REQ_API_F_CASHIER_PRE = "https://f.shop.example/pay/api/cashier/";
    private static final String REQ_API_F_REALNAME_PRE = "https://f.shop.example/pay/api/realname/";

    private static final String REQ_API_F_SUF = "/v1";

    /**
     * Each constant carries the cashier endpoint name that thirdPay puts into the URL; the outer
     * class can read the private path field because it is a nested enum.
     */
    public enum ThirdPayType {
        UpPay("getUpToken"),
        WeixinPay("weChatPay"),
        AliPay("aliPay");;

        private final String path;

        ThirdPayType(String path){
            this.path = path;
        }
    }

    /**
     * Polling budgets in seconds, one pair for payment and one for SMS; the sums grow with each
     * query and are compared against the maximum the server last returned, and they live on this
     * instance, not on the class.
     */
    private int payDelaySum = 0;
    private int payMaxDelay = 0;
    private int smsDelaySum = 0;
    private int smsMaxDelay = 0;

    /**
     * For path "shortcutPay" the result is the cashier prefix, then "shortcutPay", then "/v1".
     */
    private String genCashierReq(String path) {
        return REQ_API_F_CASHIER_PRE + path + REQ_API_F_SUF;
    }

    /**
     * Unlike cashier requests, real-name and password requests get no version suffix.
     */
    private String genRealnameReq(String path) {
        return REQ_API_F_REALNAME_PRE + path;
    }

    private String genPwdReq(String path) {
        return REQ_API_F_PWD_PRE + path;
    }

    private static ApiPay mInstance = null;

    private Context mCtx;

    /**
     * A Handler built with no arguments binds to the looper of the thread that first initializes
     * this class, so the polling runnables posted by queryPayResult and querySmsResult run on that
     * thread.
     */
    static Handler mHandler = new Handler();

    private ApiPay(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Returns a new object on every call, so each caller starts with its own zeroed delay counters
     * and its own Context for toasts.
     */
    public static ApiPay instance(Context ctx) {
        return new ApiPay(ctx);
    }

    /**
     * The only request here sent as a POST; the rest use GET through BaseApi.
     */
    public void initCashier(CheckoutParams cp, UICallback<CheckoutDataV4> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("payId", cp.getPayId());
        params.put("modouUse", String.valueOf(cp.getModouUse()));
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().post(genCashierReq("cashier"), params, CheckoutDataV4.class, true,
                callback);
    }

    /**
     * Starts a shortcut payment with a raw bank card number; the bind id is passed as null, so
     * only "bankNum" is sent.
     */
    public void preShortcutPayByNum(String bankNum, String payId, int modouUse,
            UICallback<BankCardInfoData> callback) {
        preShortcutPay(bankNum, null, payId, modouUse, callback);
    }

    /**
     * Starts a shortcut payment with a saved card's bind id; the card number is passed as null, so
     * only "bindId" is sent.
     */
    public void preShortcutPayById(String bindId, String payId, int modouUse,
            UICallback<BankCardInfoData> callback) {
        preShortcutPay(null, bindId, payId, modouUse, callback);
    }

    /**
     * Exactly one of bankNum and bindId is expected non-null, as the two public wrappers ensure; a
     * null argument leaves its key out of the request.
     */
    private void preShortcutPay(String bankNum, String bindId, String payId, int modouUse,
            UICallback<BankCardInfoData> callback) {
        Map<String, String> params = new HashMap<>();
        if (bankNum != null) {
            params.put("bankNum", bankNum);
        }

        if (bindId != null) {
            params.put("bindId", bindId);
        }

        params.put("payId", payId);
        params.put("modouUse", String.valueOf(modouUse));
        // Falls back to false when reading the current user's settings throws, so the request
        // still goes out with "0".
        boolean freePwdEnable = false;
        try {
            freePwdEnable = UserManager.instance().getCurrentUserInfo().freePasswordEnable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is sent as "1" or "0", not as "true"/"false".
        params.put("freePwdEnable", String.valueOf(freePwdEnable ? 1 : 0));
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genCashierReq("preShortcutPay"), params, BankCardInfoData.class,
                true, callback);
    }

    /**
     * The name and birthday are AES-encrypted with a key derived from a freshly fetched random
     * number, so the real-name request is only sent once getSrandNum succeeds; a failure of that
     * fetch is passed straight to the caller's callback.
     */
    public void verifyRealNameAndBirthday(final String name, final String bday,
            final UICallback<MGBaseData> callback) {
        getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo srandNumInfo) {
                String randNum = srandNumInfo.getResult().getRandNum();
                String key = getKey(randNum);
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("realName", AESUtil.encrypt(name, key));
                    params.put("birthday", AESUtil.encrypt(bday, key));
                    params.putAll(PaySDKSysParamUtil.ins().getParams());
                    BaseApi.getInstance().get(genRealnameReq("verifyRealNameAndBirthday"), params,
                            MGBaseData.class, true, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }
        });
    }

    public void checkPasswordCorrect(final String pwd, final String bizId,
            final UICallback<MGBaseData> callback) {
        getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo srandNumInfo) {
                String randNum = srandNumInfo.getResult().getRandNum();
                String key = getKey(randNum);

                Map<String, String> params = new HashMap<>();
                try {
                    // The password is encrypted twice: first with AES under the per-request key,
                    // then the AES output is RSA-encrypted.
                    params.put("pwd", RSAUtil.encrypt(AESUtil.encrypt(pwd, key)));
                    params.put("bizId", bizId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.putAll(PaySDKSysParamUtil.ins().getParams());
                BaseApi.getInstance().get(genPwdReq("checkPasswordCorrect"), params,
                        MGBaseData.class, true, callback);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }
        });
    }

    /**
     * Same as the two-argument form with the real-name info flag off.
     */
    public void checkPasswordSet(final UICallback<PayPasswordSetData> callback) {
        checkPasswordSet(false, callback);
    }

    public void checkPasswordSet(boolean isGetRealNameInfo, final UICallback<PayPasswordSetData> callback) {
        Map<String, String> params = new HashMap<>();
        // Unlike the 1/0 flags elsewhere, this flag is sent as the string "true" or "false".
        params.put("isGetRealNameInfo", String.valueOf(isGetRealNameInfo));
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genPwdReq("checkPasswordSet"), params, PayPasswordSetData.class,
                true, callback);
    }

    /**
     * Both entries are encrypted the same way as in checkPasswordCorrect, each with the same
     * per-request key.
     */
    public void addPassword(final String pwd, final String pwdConfirm,
            final UICallback<MGBaseData> callback) {
        getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo srandNumInfo) {
                String randNum = srandNumInfo.getResult().getRandNum();
                String key = getKey(randNum);
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("pwd", RSAUtil.encrypt(AESUtil.encrypt(pwd, key)));
                    params.put("pwdConfirm", RSAUtil.encrypt(AESUtil.encrypt(pwdConfirm, key)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.putAll(PaySDKSysParamUtil.ins().getParams());
                BaseApi.getInstance().get(genPwdReq("addPassword"), params, MGBaseData.class, true,
                        callback);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }
        });
    }

    /**
     * Pays with a card that is not yet bound, taking every field from the PayDataKeeper singleton,
     * so that keeper must already hold the payment ids, the card details, the SMS code and the
     * trade mark from the SMS step. The sensitive fields are encrypted with the per-request key,
     * then the request is handed to payAsyncRequest for sending and polling.
     */
    public void addCardPay(final UICallback<PayResultData> callback) {
        getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo srandNumInfo) {
                String randNum = srandNumInfo.getResult().getRandNum();
                String key = getKey(randNum);
                Map<String, String> params = new HashMap<>();
                params.put("payId", PayDataKeeper.ins().payId);
                params.put("outPayId", PayDataKeeper.ins().outPayId);
                params.put("tradeMark", PayDataKeeper.ins().tradeMark);
                params.put("bankId", PayDataKeeper.ins().bankId);
                params.put("cardType", String.valueOf(PayDataKeeper.ins().cardType));
                // The boolean is sent as "1" or "0"; here verifyCode is sent in both cases, unlike
                // cardPay.
                int isFreeSms = PayDataKeeper.ins().isFreeSmsCode ? 1 : 0;
                params.put("isFreeSmsCode", "" + isFreeSms);
                params.put("verifyCode", PayDataKeeper.ins().verifyCode);
                try {
                    // A stored password token takes precedence over a stored plain password; if
                    // both are empty, neither "passwordToken" nor "pwd" is sent.
                    if (!TextUtils.isEmpty(PayDataKeeper.ins().passwordToken)) {
                        params.put("passwordToken", PayDataKeeper.ins().passwordToken);
                    } else if (!TextUtils.isEmpty(PayDataKeeper.ins().password)) {
                        params.put("pwd", RSAUtil
                                .encrypt(AESUtil.encrypt(PayDataKeeper.ins().password, key)));
                    }

                    params.put("mobile", AESUtil.encrypt(PayDataKeeper.ins().mobile, key));
                    params.put("certNo", AESUtil.encrypt(PayDataKeeper.ins().certNo, key));
                    params.put("cardNo", AESUtil.encrypt(PayDataKeeper.ins().cardNo, key));
                    params.put("cardHolderName",
                            AESUtil.encrypt(PayDataKeeper.ins().cardHolderName, key));
                    params.put("secNo", AESUtil.encrypt(PayDataKeeper.ins().secNo, key));
                    // Expiry year and month are optional and are left out when empty, so cards
                    // without them still go through.
                    if (!TextUtils.isEmpty(PayDataKeeper.ins().effectYear)) {
                        params.put("effectYear",
                                AESUtil.encrypt(PayDataKeeper.ins().effectYear, key));
                    }
                    if (!TextUtils.isEmpty(PayDataKeeper.ins().effectMonth)) {
                        params.put("effectMonth",
                                AESUtil.encrypt(PayDataKeeper.ins().effectMonth, key));
                    }
                } catch (Exception e) {
                    // An encryption failure is reported with code 0 and the exception message, and
                    // the return stops the payment request from being sent.
                    e.printStackTrace();
                    callback.onFailure(0, e.getMessage());
                    return;
                }

                payAsyncRequest(params, PayDataKeeper.ins().outPayId, callback);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }
        });
    }

    /**
     * Pays with a bound card identified by the stored bindId; only the password is encrypted, the
     * rest is read from PayDataKeeper as is.
     */
    public void cardPay(final UICallback<PayResultData> callback) {
        getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo srandNumInfo) {
                String randNum = srandNumInfo.getResult().getRandNum();
                String key = getKey(randNum);

                Map<String, String> params = new HashMap<>();
                params.put("bindId", PayDataKeeper.ins().bindId);
                params.put("payId", PayDataKeeper.ins().payId);
                params.put("outPayId", PayDataKeeper.ins().outPayId);
                params.put("tradeMark", PayDataKeeper.ins().tradeMark);
                int isFreeSms = PayDataKeeper.ins().isFreeSmsCode ? 1 : 0;
                params.put("isFreeSmsCode", "" + isFreeSms);
                // The SMS code is sent only when the payment is not SMS-free, so a value left in
                // the keeper from before is ignored when isFreeSmsCode is set.
                if (isFreeSms == 0) {
                    params.put("verifyCode", PayDataKeeper.ins().verifyCode);
                }
                try {
                    if (!TextUtils.isEmpty(PayDataKeeper.ins().passwordToken)) {
                        params.put("passwordToken", PayDataKeeper.ins().passwordToken);
                    } else if (!TextUtils.isEmpty(PayDataKeeper.ins().password)) {
                        params.put("pwd", RSAUtil
                                .encrypt(AESUtil.encrypt(PayDataKeeper.ins().password, key)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                payAsyncRequest(params, PayDataKeeper.ins().outPayId, callback);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }
        });
    }

    /**
     * Sends shortcutPay in async mode; the server answers with a first query delay and a maximum
     * total delay, and polling then starts through queryPayResult with the outPayId as its key.
     */
    private void payAsyncRequest(Map<String, String> params, final String outPayId,
            final UICallback<PayResultData> callback) {
        params.put("async", String.valueOf(1));
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genCashierReq("shortcutPay"), params, AsyncResultData.class, true,
                new UICallback<AsyncResultData>() {
            public void onSuccess(AsyncResultData response) {
                if (response != null) {
                    // The maximum is overwritten and not added, while the first delay is added to
                    // the running sum before the first poll is scheduled.
                    payMaxDelay = response.getResult().maxQueryDelay;
                    payDelaySum += response.getResult().queryDelay;
                    queryPayResult(outPayId, response.getResult().queryDelay, callback);
                } else {
                    // A null response is reported with code 0 and the message "unknow", the same
                    // failure queryPayResult gives when the budget is used up.
                    callback.onFailure(0, "unknow");
                }
            }

            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Asks resultQuery for the status of the payment with this outPayId; type "pay" separates it
     * from SMS queries on the same endpoint.
     */
    private void requestPayResult(String outPayId, UICallback<QueryPayResultData> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "pay");
        params.put("outPayId", outPayId);
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genCashierReq("resultQuery"), params, QueryPayResultData.class,
                true, callback);
    }

    /**
     * Polls until status 1 or until the spent delay reaches the maximum. With queryDelay 2 and
     * maxQueryDelay 6: payAsyncRequest sets the sum to 2, a query after 2 s returns status 0 and
     * the sum becomes 4, a second query returns 0 and it becomes 6, then 6 >= 6 shows the toast
     * and fails. That makes two queries in all.
     */
    private void queryPayResult(final String outPayId, final int queryDelay,
            final UICallback<PayResultData> callback) {
        if (payDelaySum >= payMaxDelay) {
            PinkToast.makeText(mCtx, R.string.pay_result_unknow_toast, Toast.LENGTH_SHORT).show();
            callback.onFailure(0, "unknow");
        } else {
            // The delay comes from the server in seconds and is turned into milliseconds for
            // postDelayed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPayResult(outPayId, new UICallback<QueryPayResultData>() {
                        @Override
                        public void onSuccess(QueryPayResultData response) {
                            int status = response.getResult().status;
                            // The sum grows only after a successful query; a failed query ends
                            // polling at once by passing its code and message to the callback.
                            payDelaySum += queryDelay;
                            if (status == 1) {
                                // Status 1 means the payment is settled; its inner result is
                                // wrapped into a PayResultData for the caller.
                                callback.onSuccess(new PayResultData(response.getResult()
                                        .getResult()));
                            } else {
                                queryPayResult(outPayId, queryDelay, callback);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            callback.onFailure(code, msg);
                        }
                    });
                }
            }, queryDelay * 1000);
        }
    }

    /**
     * First SMS send for a new card, so the trade mark is empty and is left out of the request.
     */
    public void sendSmsInAddNew(String payId, String outPayId, String bankId, int cardType,
            String mobile, String certNo, String cardNo, String cardHolderName, String secNo,
            String effectYear, String effectMonth, UICallback<TradeMarkData> callback) {
        sendSmsByInfo("", payId, outPayId, bankId, cardType, mobile, certNo, cardNo, cardHolderName,
                secNo, effectYear, effectMonth, callback);
    }

    /**
     * Resends the SMS for a new card, passing the trade mark from the earlier send so the server
     * can tie the two together.
     */
    public void sendSmsAgainInAddNew(String tradeMark, String payId, String outPayId, String bankId,
            int cardType, String mobile, String certNo, String cardNo, String cardHolderName,
            String secNo, String effectYear, String effectMonth,
            UICallback<TradeMarkData> callback) {
        sendSmsByInfo(tradeMark, payId, outPayId, bankId, cardType, mobile, certNo, cardNo,
                cardHolderName, secNo, effectYear, effectMonth, callback);
    }

    /**
     * First SMS send for a bound card; only ids are sent, so no random number or key is fetched.
     */
    public void sendSmsInCard(String bindId, String payId, String outPayId,
            UICallback<TradeMarkData> callback) {
        sendSmsById("", bindId, payId, outPayId, callback);
    }

    public void sendSmsAgainInCard(String tradeMark, String bindId, String payId, String outPayId,
            UICallback<TradeMarkData> callback) {
        sendSmsById(tradeMark, bindId, payId, outPayId, callback);
    }

    /**
     * Encrypts the card holder's details with the per-request key; an encryption failure is
     * reported with code 0 and the exception message and stops the send, and otherwise the request
     * goes to smsAsyncRequest.
     */
    private void sendSmsByInfo(final String tradeMark, final String payId, final String outPayId,
            final String bankId, final int cardType, final String mobile, final String certNo,
            final String cardNo, final String cardHolderName, final String secNo,
            final String effectYear, final String effectMonth,
            final UICallback<TradeMarkData> callback) {
        getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo info) {
                String randNum = info.getResult().getRandNum();
                String key = getKey(randNum);
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(tradeMark)) {
                    params.put("tradeMark", tradeMark);
                }
                params.put("payId", payId);
                params.put("outPayId", outPayId);
                params.put("bankId", bankId);
                params.put("cardType", String.valueOf(cardType));
                try {
                    params.put("mobile", AESUtil.encrypt(mobile, key));
                    params.put("certNo", AESUtil.encrypt(certNo, key));
                    params.put("cardNo", AESUtil.encrypt(cardNo, key));
                    params.put("cardHolderName", AESUtil.encrypt(cardHolderName, key));
                    params.put("secNo", AESUtil.encrypt(secNo, key));
                    if (!TextUtils.isEmpty(effectYear)) {
                        params.put("effectYear", AESUtil.encrypt(effectYear, key));
                    }
                    if (!TextUtils.isEmpty(effectMonth)) {
                        params.put("effectMonth", AESUtil.encrypt(effectMonth, key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(0, e.getMessage());
                    return;
                }
                smsAsyncRequest(params, outPayId, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Nothing is encrypted here, so it goes straight to smsAsyncRequest without first calling
     * getSrandNum.
     */
    private void sendSmsById(String tradeMark, String bindId, String payId, String outPayId,
            UICallback<TradeMarkData> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("bindId", bindId);
        params.put("payId", payId);
        params.put("outPayId", outPayId);
        if (!TextUtils.isEmpty(tradeMark)) {
            params.put("tradeMark", tradeMark);
        }
        smsAsyncRequest(params, outPayId, callback);
    }

    /**
     * Mirrors payAsyncRequest for sendMsg, but fills the SMS counters, so SMS polling and payment
     * polling on the same instance keep separate budgets.
     */
    private void smsAsyncRequest(Map<String, String> params, final String outPayId,
            final UICallback<TradeMarkData> callback) {
        params.put("async", String.valueOf(1));
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genCashierReq("sendMsg"), params, AsyncResultData.class, true,
                new UICallback<AsyncResultData>() {
            public void onSuccess(AsyncResultData response) {
                if (response != null) {
                    smsMaxDelay = response.getResult().maxQueryDelay;
                    smsDelaySum += response.getResult().queryDelay;
                    querySmsResult(outPayId, response.getResult().queryDelay, callback);
                } else {
                    callback.onFailure(0, "unknow");
                }
            }

            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Same resultQuery endpoint as requestPayResult, told apart by type "sms".
     */
    private void requestSMSResult(String outPayId, UICallback<QuerySmsResultData> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "sms");
        params.put("outPayId", outPayId);
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genCashierReq("resultQuery"), params, QuerySmsResultData.class,
                true, callback);
    }

    /**
     * Follows the same budget rule as queryPayResult, but when the budget runs out it fails with
     * code 0 and shows no toast.
     */
    private void querySmsResult(final String outPayId, final int queryDelay,
            final UICallback<TradeMarkData> callback) {
        if (smsDelaySum >= smsMaxDelay) {
            callback.onFailure(0, "unknow");
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestSMSResult(outPayId, new UICallback<QuerySmsResultData>() {
                        @Override
                        public void onSuccess(QuerySmsResultData response) {
                            int status = response.getResult().status;
                            smsDelaySum += queryDelay;
                            if (status == 1) {
                                // On status 1 the inner result becomes the TradeMarkData that the
                                // caller passes back when resending or paying.
                                callback.onSuccess(new TradeMarkData(response.getResult()
                                        .getResult()));
                            } else {
                                querySmsResult(outPayId, queryDelay, callback);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            callback.onFailure(code, msg);
                        }
                    });
                }
            }, queryDelay * 1000);
        }
    }

    /**
     * The endpoint comes from the enum's path, for example UpPay maps to "getUpToken".
     */
    public void thirdPay(ThirdPayType type, String payId, int modouUse,
            UICallback<CheckOutData> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("payId", payId);
        params.put("modouUse", String.valueOf(modouUse));
        // Only WeixinPay adds an outPayType value; the other two types send just payId, modouUse
        // and the shared parameters.
        if (type == ThirdPayType.WeixinPay) {
            params.put("outPayType", "290000");
        }
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genCashierReq(type.path), params, CheckOutData.class,
                true, callback);
    }

    public void moguDirectPay(MoguPayType moguPayType, final CheckoutParams cp, final String pwd,
            final UICallback<MGBaseData> callback) {
        // Maps the payment type to its cashier endpoint name; any other type leaves it empty, so
        // the URL becomes the cashier prefix followed directly by "/v1".
        String moguPay = "";
        if (moguPayType == MoguPayType.fund) {
            moguPay = "fundBalancePay";
        } else if (moguPayType == MoguPayType.balance) {
            moguPay = "balancePay";
        } else if (moguPayType == MoguPayType.MAILO) {
            moguPay = "mailoPay";
        }
        final String apiPath = moguPay;
        getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo srandNumInfo) {
                String randNum = srandNumInfo.getResult().getRandNum();
                String key = getKey(randNum);
                Map<String, String> params = new HashMap<>();
                params.put("modouUse", "" + cp.getModouUse());
                params.put("payId", cp.getPayId());
                // A password is optional here; when it is empty the request goes without "pwd",
                // and the random number is still fetched first.
                if (!TextUtils.isEmpty(pwd)) {
                    try {
                        params.put("pwd", RSAUtil.encrypt(AESUtil.encrypt(pwd, key)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                params.putAll(PaySDKSysParamUtil.ins().getParams());
                BaseApi.getInstance().get(genCashierReq(apiPath), params, MGBaseData.class, true,
                        callback);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }
        });
    }

    /**
     * Gets the server random number that each encrypting call turns into its AES key, so every
     * such call makes two round trips, and the second starts only after this one succeeds.
     */
    public void getSrandNum(UICallback<SrandNumInfo> callBack) {
        Map<String, String> params = new HashMap<>();
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genPwdReq("getSrandNum"), params, SrandNumInfo.class, true,
                callBack);
    }

    /**
     * Keeps the first 16 characters of the MD5 string of the random number as the key, so the same
     * random number always gives the same key.
     */
    public static String getKey(String srand) {
        return EncryptUtil.instance().strToMD5(srand).substring(0, 16);
    }
}
