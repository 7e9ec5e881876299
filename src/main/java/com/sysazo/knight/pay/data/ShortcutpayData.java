/*
 * Holds the state of one shortcut card payment in a shared object returned by getInstance.
 * setBankCardInfo copies the chosen card's details from BankCardInfoData. setBankInfo records the
 * holder name, ID number, phone and credit-card fields passed in. clean resets most fields back to
 * their starting values. getFullBankName and isCreditCard read cardType, where only 1 (debit) and
 * 2 (credit) have meaning.
 */
package com.sysazo.knight.pay.data;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 快捷支付收银台数据
 *
 */
public class ShortcutpayData {
	public  ArrayList<String>  mOrderIdList = new ArrayList<String>();// 订单 Id列表
	public int mModouUse = 0;// 魔豆数量
	public boolean mHasMultiShops=false;;// 是否多店
	public boolean isUseOverage; // 是否使用余额

	private static ShortcutpayData instance;
	public String bindId;// 银行卡绑定ID
	public String bankId;// 银行卡id

	private String bankName;//支付中心返回的银行卡名称
	public String bankOutName;//通道返回的银行卡名称
	
	public int cardType;//卡类型1 储蓄卡 2信用卡
	
	public String outPayId;//支付表唯一标识ID。
	public String cardNo;// 银行卡卡号
	public String cardHolderName;// 银行卡持卡人
	public String certNo;// 银行卡证件号码
	public String mobile;// 银行卡绑定手机号
	public String secNo;// 信用卡后3位校验码
	public String effectYear;// 信用卡使用期年份(对应有效期字段)
	public String effectMonth;// 信用卡使用期月份(对应有效期字段)
	public String password;// 密码
	public String finalPrice;// 应支付总额
	public String verifyCode;// 短信验证码
	public String tradeMark;// 交易标记
	
	public String lastCartNo;// 上次银行卡卡号
	public String lastCertNo;// 上次证件号码
	public String lastName;// 上次持卡人
	public String lastmobile;// 上次手机号
	public String passwordToken;
	public int verfyCodeTryCount;//短信验证码重试次数
	public boolean isFreeSmsCode = false; // 是否免短信验证码
	

	/**
	 * Creates the instance on first call and returns that same object afterwards. The class still
	 * has its implicit public constructor, so only callers that come through here share state.
	 */
	public static ShortcutpayData getInstance() {
		if (instance == null) {
			instance = new ShortcutpayData();
		}
		return instance;
	}

	/**
	 * 返回完整的银行卡名称
	 */
	public String getFullBankName(){
		// Example: bankName X with cardType 2 gives X followed by 信用卡, and type 1 gives X followed
		// by 储蓄卡. Any other type returns "".
		String fullBankName = "";
		if(cardType ==2 ){
			fullBankName = bankName +"信用卡";
		}else if( cardType == 1){
			fullBankName = bankName +"储蓄卡";
		}
		return fullBankName ;
	}
	
	/**
	 * Overwrites all six fields with the arguments as given, nulls included, and leaves the card's
	 * ids and names alone.
	 */
	public void setBankInfo(String cardHolderName, String certNo, String mobile, String secNo,
							 String effectMonth, String effectYear) {

		this.cardHolderName=cardHolderName;
	    this.certNo=certNo;
	    this.mobile=mobile;
	    this.secNo=secNo;
	    this.effectMonth=effectMonth;
	    this.effectYear=effectYear;     	
	}

	
	/**
	 * Card number and mobile are copied only when the card record has non-empty ones, so values
	 * set earlier survive a record without them. Id, names, type and outPayId are always
	 * overwritten; because the getters map null to "", these become "" rather than null.
	 */
	public void setBankCardInfo(BankCardInfoData bankCardInfo){
		this.bankId=bankCardInfo.getResult().getId();
		this.bankName=bankCardInfo.getResult().getName();
		this.bankOutName=bankCardInfo.getResult().getOutName();
		this.cardType=bankCardInfo.getResult().getCardType();
		if(!TextUtils.isEmpty(bankCardInfo.getResult().getCardNo())){
			this.cardNo=bankCardInfo.getResult().getCardNo();
		}
		if(!TextUtils.isEmpty(bankCardInfo.getResult().getMobile())){
			this.mobile=bankCardInfo.getResult().getMobile();
		}
		this.outPayId=bankCardInfo.getResult().getOutPayId();
	}
	
	/**
	 * Leaves isUseOverage, mHasMultiShops, finalPrice, passwordToken and isFreeSmsCode untouched,
	 * so they carry over until set again.
	 */
	public void clean() {
		// The list becomes null, not empty, so it must be reassigned before anything adds to it
		// after clean.
		this.mOrderIdList = null;
		this.mModouUse = 0;// 魔豆数量
		bindId = null;// 银行卡绑定ID
		bankId = null;// 银行卡id

		bankName=null;
		bankOutName=null;
		// Reset to 1 rather than 0, so after clean isCreditCard is false and getFullBankName takes
		// the debit branch.
		cardType=1;
		outPayId=null;
		cardNo = null;// 银行卡卡号
		cardHolderName = null;// 银行卡持卡人
		certNo = null;// 银行卡证件号码
		mobile = null;// 银行卡绑定手机号
		secNo = null;// 信用卡后3位校验码
		effectYear = null;;// 信用卡使用期年份(对应有效期字段)
		effectMonth = null;// 信用卡使用期月份(对应有效期字段)
		lastCartNo = null;
		lastCertNo = null;
		lastName = null;
		lastmobile = null;
		password=null;
		verifyCode=null;
		tradeMark=null;
		verfyCodeTryCount=0;
	}

	/**
	 * 是否是信用卡
	 */
	public boolean isCreditCard() {
         // Only 2 counts as credit; 0, 1 or any other value returns false.
         return cardType==2;
	}

	/**
	 * @param bankName the bankName to set
	 */
	public void setBankName(String bankName) {
		// bankName is private, so this setter and setBankCardInfo are the only ways
		// getFullBankName gets a name.
		this.bankName = bankName;
	}

}
