/*
 * Sends the card-payment cashier requests. Each public method builds a string parameter map,
 * merges in the shared system parameters from PaySDKSysParamUtil, and issues a GET through
 * BaseApi. The result is delivered to the caller's UICallback. Flows that send a new card's
 * details first fetch a random number through ApiPay. They derive an AES key from it with getKey
 * and encrypt the sensitive fields before the request goes out. addCardPay, cardPay and
 * requestPayResult take their values from the UpDataKeeper singleton rather than from arguments,
 * so earlier steps must fill it first.
 */
package com.brivazo.mgjpaysdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixronex.utils.EncryptUtil;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.brivazo.mgjpaysdk.data.keeper.UpDataKeeper;
import com.brivazo.mgjpaysdk.data.model.AsyncResultData;
import com.brivazo.mgjpaysdk.data.model.SrandNumInfo;
import com.brivazo.mgjpaysdk.data.model.TradeMarkData;
import com.brivazo.mgjpaysdk.data.model.UpIndexData;
import com.brivazo.mgjpaysdk.data.model.UpInfoData;
import com.brivazo.mgjpaysdk.util.AESUtil;
import com.brivazo.mgjpaysdk.util.PaySDKSysParamUtil;

import java.util.HashMap;
import java.util.Map;

public class ApiUp {

    private final static String REQ_API_F_SUF = "/v1";
    private final static String REQ_API_PAY = "https://api.example/pay/api/cashier/";

    private Context mCtx;
    private static ApiUp instance;

    /**
     * Appends the endpoint name and the "/v1" suffix to the cashier base path. For example,
     * "unionPaySms" becomes base + "unionPaySms" + "/v1".
     */
    private String genReq(final String key) {
        return REQ_API_PAY + key + REQ_API_F_SUF;
    }

    private ApiUp(Context context) {
        mCtx = context;
    }

    /**
     * Creates a fresh ApiUp on every call rather than reusing one, so each object holds whatever
     * context it was given.
     */
    public static ApiUp getInstance(Context context) {
        return new ApiUp(context);
    }

    public void getUpIndex(String payId, int modouUse, UICallback<UpIndexData> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("payId", payId);
		params.put("modouUse", String.valueOf(modouUse));
        // System parameters are merged last, so any key they share with the request fields
        // replaces the request's value.
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genReq("unionPayIndex"), params, UpIndexData.class, true, callback);
    }

    public void preUpPayByNum(final String bankNum, final String payId, final int modouUse, UICallback<UpInfoData> callback) {
        preUpPay(bankNum, null, payId, modouUse, callback);
    }

    public void preUpPayById(final String bindId, final String payId, final int modouUse, UICallback<UpInfoData> callback) {
        preUpPay(null, bindId, payId, modouUse, callback);
    }

    /**
     * The public wrappers pass null for the identifier they don't use. The request then carries
     * only bankNum or only bindId.
     */
    private void preUpPay(final String bankNum, final String bindId, final String payId, final int modouUse, UICallback<UpInfoData> callback) {
		Map<String, String> params = new HashMap<>();
		if (bankNum != null) {
			params.put("bankNum", bankNum);
		}
		if (bindId != null) {
			params.put("bindId", bindId);
		}
		params.put("payId", payId);
		params.put("modouUse", String.valueOf(modouUse));
        params.putAll(PaySDKSysParamUtil.ins().getParams());
		BaseApi.getInstance().get(genReq("unionPayInfo"), params, UpInfoData.class, true, callback);
    }

    public void sendSmsInAddNew(String payId, String outPayId, String bankId, int cardType, String mobile, String certNo,
            String cardNo, String cardHolderName, String secNo, String effectYear, String effectMonth,
            UICallback<TradeMarkData> callback) {
        // An empty tradeMark makes sendSmsByInfo leave the tradeMark field out of the first SMS
        // request.
        sendSmsByInfo("", payId, outPayId, bankId, cardType, mobile, certNo, cardNo, cardHolderName, secNo, effectYear, effectMonth, callback);
    }

    public void sendSmsAgainInAddNew(final String tradeMark, String payId, String outPayId, String bankId, int cardType, String mobile,
            String certNo, String cardNo, String cardHolderName,
            String secNo, String effectYear, String effectMonth, UICallback<TradeMarkData> callback) {
        // A non-empty tradeMark is forwarded so the resend request includes it.
        sendSmsByInfo(tradeMark, payId, outPayId, bankId, cardType, mobile, certNo, cardNo, cardHolderName, secNo, effectYear, effectMonth, callback);
    }

    public void sendSmsInCard(final String bindId, final String payId, final String outPayId,
            UICallback<TradeMarkData> callback) {
        sendSmsById("", bindId, payId, outPayId, callback);
    }

    public void sendSmsAgainInCard(final String tradeMark, final String bindId, final String payId, final String outPayId,
            UICallback<TradeMarkData> callback) {
        sendSmsById(tradeMark, bindId, payId, outPayId, callback);
    }

    /**
     * Runs in two asynchronous steps. The random-number request must succeed before the SMS
     * request is built, because the AES key comes from that number.
     */
    private void sendSmsByInfo(final String tradeMark, final String payId, final String outPayId, final String bankId, final int cardType,
            final String mobile, final String certNo, final String cardNo, final String cardHolderName,
            final String secNo, final String effectYear, final String effectMonth, final UICallback<TradeMarkData> callback) {
        ApiPay.instance(mCtx).getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo srandNumInfo) {
                final String srandNum = srandNumInfo.getResult().getRandNum();
                // Both encryption and the server depend on the same random number, so the key is
                // derived fresh for each request.
                final String key = getKey(srandNum);
                final Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(tradeMark)) {
                    params.put("tradeMark", tradeMark);
                }
                params.put("payId", payId);
                params.put("outPayId", outPayId);
                params.put("bankId", bankId);
                params.put("cardType", String.valueOf(cardType));

                // If any encryption throws, the stack trace is printed. The request is still sent,
                // without the field that failed and any after it in this block.
                try {
                    params.put("mobile", AESUtil.encrypt(mobile, key));
                    params.put("certNo", AESUtil.encrypt(certNo, key));
                    params.put("cardNo", AESUtil.encrypt(cardNo, key));
                    params.put("cardHolderName", AESUtil.encrypt(cardHolderName, key));
                    params.put("secNo", AESUtil.encrypt(secNo, key));
                    // Expiry year and month are encrypted and sent only when non-empty. Otherwise
                    // they are omitted entirely.
                    if (!TextUtils.isEmpty(effectYear)) {
                        params.put("effectYear", AESUtil.encrypt(effectYear, key));
                    }
                    if (!TextUtils.isEmpty(effectMonth)) {
                        params.put("effectMonth", AESUtil.encrypt(effectMonth, key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.putAll(PaySDKSysParamUtil.ins().getParams());
                BaseApi.getInstance().get(genReq("unionPaySms"), params, TradeMarkData.class, true, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Sends identifiers only, in plain text, so no random number or key is needed.
     */
    private void sendSmsById(final String tradeMark, final String bindId, final String payId, final String outPayId,
            final UICallback<TradeMarkData> callback) {
		final Map<String, String> params = new HashMap<>();
		params.put("bindId", bindId);
		params.put("payId", payId);
		params.put("outPayId", outPayId);
        if (!TextUtils.isEmpty(tradeMark)) {
            params.put("tradeMark", tradeMark);
        }
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genReq("unionPaySms"), params, TradeMarkData.class, true, callback);
    }

    /**
     * Pays with a card entered in this flow. It uses the same random-number and encryption steps
     * as sendSmsByInfo, but every value is read from UpDataKeeper at the moment the random number
     * arrives.
     */
    public void addCardPay(final UICallback<AsyncResultData> callback) {
        ApiPay.instance(mCtx).getSrandNum(new UICallback<SrandNumInfo>() {
            @Override
            public void onSuccess(SrandNumInfo srandNumInfo) {
                final String srandNum = srandNumInfo.getResult().getRandNum();
                final String key = getKey(srandNum);
                final Map<String, String> params = new HashMap<>();
                params.put("payId", UpDataKeeper.ins().payId);
                params.put("outPayId", UpDataKeeper.ins().outPayId);
                params.put("tradeMark", UpDataKeeper.ins().tradeMark);
                params.put("bankId", UpDataKeeper.ins().bankId);
                params.put("cardType", String.valueOf(UpDataKeeper.ins().cardType));
                params.put("verifyCode", UpDataKeeper.ins().verifyCode);
                try {
                    params.put("mobile", AESUtil.encrypt(UpDataKeeper.ins().mobile, key));
                    params.put("certNo", AESUtil.encrypt(UpDataKeeper.ins().certNo, key));
                    params.put("cardNo", AESUtil.encrypt(UpDataKeeper.ins().cardNo, key));
                    params.put("cardHolderName", AESUtil.encrypt(UpDataKeeper.ins().cardHolderName, key));
                    params.put("secNo", AESUtil.encrypt(UpDataKeeper.ins().secNo, key));
                    if (!TextUtils.isEmpty(UpDataKeeper.ins().effectYear)) {
                        params.put("effectYear", AESUtil.encrypt(UpDataKeeper.ins().effectYear, key));
                    }
                    if (!TextUtils.isEmpty(UpDataKeeper.ins().effectMonth)) {
                        params.put("effectMonth", AESUtil.encrypt(UpDataKeeper.ins().effectMonth, key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.putAll(PaySDKSysParamUtil.ins().getParams());
                BaseApi.getInstance().get(genReq("unionPayPay"), params, AsyncResultData.class, true, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Pays with an already bound card, identified by UpDataKeeper.bindId. Nothing is encrypted, so
     * the request is sent at once.
     */
    public void cardPay(final UICallback<AsyncResultData> callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("bindId", UpDataKeeper.ins().bindId);
        params.put("payId", UpDataKeeper.ins().payId);
        params.put("outPayId", UpDataKeeper.ins().outPayId);
        params.put("tradeMark", UpDataKeeper.ins().tradeMark);
        params.put("verifyCode", UpDataKeeper.ins().verifyCode);
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genReq("unionPayPay"), params, AsyncResultData.class, true, callback);
    }

    /**
     * Queries the payment outcome by UpDataKeeper.outPayId alone.
     */
    public void requestPayResult(UICallback<AsyncResultData> mCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("outPayId", UpDataKeeper.ins().outPayId);
        params.putAll(PaySDKSysParamUtil.ins().getParams());
        BaseApi.getInstance().get(genReq("unionPayResultQuery"), params, AsyncResultData.class, true, mCallback);
    }

    /**
     * Takes the first 16 characters of the string EncryptUtil returns for the MD5 of srand. If
     * that string were shorter than 16, substring would throw.
     */
    public static String getKey(String srand) {
        return EncryptUtil.instance().strToMD5(srand).substring(0, 16);
    }
}
