/*
 * Keeps the state of one card-payment attempt in a process-wide singleton whose public fields
 * ApiUp reads when it builds requests. setBankCardInfo copies card details from an info response,
 * and setBankInfo copies holder details. clean resets the fields between attempts, including the
 * stored index response.
 */
package com.brivazo.mgjpaysdk.data.keeper;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.data.model.UpIndexData;
import com.brivazo.mgjpaysdk.data.model.UpInfoData;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;

public class UpDataKeeper {
    public String payId;
    public String bindId; //用户绑定了的卡的id
    public String bankId;
    public String outPayId;
    public String cardNo;
    public String cardHolderName;
    public String certNo;
    public String mobile;
    public String secNo;  //cvn
    public String effectYear; //到期年
    public String effectMonth; //到期月
    public String password; //支付密码
    public String verifyCode;
    public String finalPrice;
    public int mModouUse;

    private String bankName;
    public String tradeMark;
    public int verfyCodeTryCount; //尝试次数
    public boolean isFreeSmsCode = false;
    public int cardType; //1借记卡 2信用卡
    public String protocolUrl;
    public OnPayListener mOnPayListener;
    public String passwordToken;

    private static UpDataKeeper instance;

    /**
     * Index response is kept here until clean sets it to null.
     */
    public UpIndexData upIndexData;

    /**
     * Created lazily. The re-check inside the lock stops two threads from each creating an
     * instance.
     */
    public static UpDataKeeper ins() {
        if(null == instance) {
            synchronized (UpDataKeeper.class) {
                if(null == instance) {
                    instance = new UpDataKeeper();
                }
            }
        }
        return instance;
    }

    private UpDataKeeper() {}

    /**
     * For example, bankName "X" with cardType 1 gives "X" followed by the name_card_1 string.
     * Without a context the label is "".
     */
    public String getFullBankName(Context c) {
        String bankCardDes = "";
        if (c != null) {
            if (cardType == 2) {
                bankCardDes = c.getResources().getString(R.string.name_card_2);
            } else if (cardType == 1) {
                bankCardDes = c.getResources().getString(R.string.name_card_1);
            }
        }

        return (bankName == null ? "" : bankName) + bankCardDes;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Takes month before year, the reverse of the field order.
     */
    public void setBankInfo(String name, String certNo, String phone, String secNo, String mEffectMonth, String mEffectYear) {
        this.cardHolderName = name;
        this.certNo = certNo;
        this.mobile = phone;
        this.secNo = secNo;
        this.effectMonth = mEffectMonth;
        this.effectYear = mEffectYear;
    }

    /**
     * cardNo and mobile are replaced only by non-empty values. The other four fields always take
     * the response's values.
     */
    public void setBankCardInfo(UpInfoData data) {
        bankId = data.getResult().getBankId();
        bankName = data.getResult().getBankName();
        cardType = data.getResult().cardType;
        if (!TextUtils.isEmpty(data.getResult().getCardNo())) {
            cardNo = data.getResult().getCardNo();
        }
        if (!TextUtils.isEmpty(data.getResult().getMobile())) {
            mobile = data.getResult().getMobile();
        }
        outPayId = data.getResult().getOutPayId();
    }

    /**
     * Resets cardType to 1 and clears upIndexData. protocolUrl, finalPrice, mModouUse,
     * isFreeSmsCode, mOnPayListener and passwordToken keep their values.
     */
    public void clean() {
        payId = null;
        bindId = null;
        bankId = null;
        bankName = null;
        cardType = 1;
        outPayId = null;
        cardNo = null;
        cardHolderName = null;
        certNo = null;
        mobile = null;
        secNo = null;
        effectYear = null;
        effectMonth = null;
        password = null;
        verifyCode = null;
        tradeMark = null;
        verfyCodeTryCount = 0;
        upIndexData = null;
    }

    public boolean isCreditCard() {
        return cardType == 2;
    }
}
