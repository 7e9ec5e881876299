/*
 * Holds one bank card's details for the pay flow and can travel between Android components as a
 * Parcelable. The outer object parcels only its Result. Result writes seven fields (id, name,
 * outName, cardType, cardNo, mobile, outPayId) and reads them back in the same order. desc,
 * hasPay, isAllOveragePay, passwordToken and isFreeSmsCode are not parcelled, so they come back as
 * Java defaults. getResult creates an empty Result on first use, and every String getter except
 * getDesc returns "" instead of null.
 */
package com.sysazo.knight.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixronex.utils.ParcelUtils;
import com.bellano.model.MGBaseData;

public class BankCardInfoData extends MGBaseData implements Parcelable {

	public static class Result implements Parcelable {
		private String id; // 卡唯一标识符
		private String name; // 支付中心卡替代名称
		private String outName; // 支付通道的卡替代名称
		private int cardType; // 卡类型1 储蓄卡 2信用卡
		private String mobile; // 手机号
		private String cardNo; // 银行卡号
		private String outPayId; // 支付表id
		private String desc;
		private boolean hasPay;
		private boolean isAllOveragePay; // 是否直接余额支付
		private String passwordToken; // 密码校验token
		private boolean isFreeSmsCode = false; // 是否免短信验证码

		public boolean isFreeSmscode() {
			return isFreeSmsCode;
		}

		public Result() {
		};

		/**
		 * The read order must mirror writeToParcel exactly, including cardNo before mobile on both
		 * sides. Swapping one side alone would load the card number into mobile.
		 */
		private Result(Parcel in) {
			id = ParcelUtils.readStringFromParcel(in);
			name = ParcelUtils.readStringFromParcel(in);
			outName = ParcelUtils.readStringFromParcel(in);
			// cardType is the only int among the strings, so it is read with readInt at the same
			// position where writeInt put it.
			cardType = in.readInt();
			cardNo = ParcelUtils.readStringFromParcel(in);
			mobile = ParcelUtils.readStringFromParcel(in);
			outPayId = ParcelUtils.readStringFromParcel(in);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeStringToParcel(dest, id);
			ParcelUtils.writeStringToParcel(dest, name);
			ParcelUtils.writeStringToParcel(dest, outName);
			dest.writeInt(cardType);
			ParcelUtils.writeStringToParcel(dest, cardNo);
			ParcelUtils.writeStringToParcel(dest, mobile);
			ParcelUtils.writeStringToParcel(dest, outPayId);

		}

		/**
		 * Parcelable requires this CREATOR; readParcelable in the outer private constructor uses
		 * it to rebuild a Result.
		 */
		public static final Parcelable.Creator<Result> CREATOR = new Creator<Result>() {
			@Override
			public Result[] newArray(int size) {
				return new Result[size];
			}

			@Override
			public Result createFromParcel(Parcel in) {
				return new Result(in);
			}
		};

		public String getId() {
			// Only null is replaced here, unlike the isEmpty checks in other data classes; an
			// empty id stays "".
			if (id == null) {
				id = "";
			}
			return id;

		}

		public String getName() {
			if (name == null) {
				name = "";
			}
			return name;
		}

		/** The pay SDK's name for id: the card's bank. */
		public String getBankId() {
			return getId();
		}

		/** The pay SDK's name for name: the bank's name. */
		public String getBankName() {
			return getName();
		}

		public String getOutName() {
			if (outName == null) {
				outName = "";
			}
			return outName;
		}

		public int getCardType() {

			return cardType;
		}

		public String getMobile() {
			return mobile == null ? "" : mobile;
		}

		public String getCardNo() {
			return cardNo == null ? "" : cardNo;
		}

		public String getOutPayId() {
			return outPayId == null ? "" : outPayId;
		}

		/**
		 * return desc
		 */
		public String getDesc() {
			// The one String getter here without a null guard, so it can return null.
			return desc;
		}

		/**
		 * return hasPay
		 */
		public boolean getHasPay() {
			return hasPay;
		}

		public boolean isAllOveragePay() {
			return isAllOveragePay;
		}

		/**
		 * return passwordToken
		 */
		public String getPasswordToken() {
			return passwordToken == null ? "" : passwordToken;
		}

	}

	private Result result;

	public Result getResult() {
		if (result == null) {
			result = new Result();
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the class name before Result's own fields, and a null result is
		// written as a null marker.
		dest.writeParcelable(result, flags);
	}

	public static final Parcelable.Creator<BankCardInfoData> CREATOR = new Creator<BankCardInfoData>() {
		@Override
		public BankCardInfoData[] newArray(int size) {
			return new BankCardInfoData[size];
		}

		@Override
		public BankCardInfoData createFromParcel(Parcel in) {
			return new BankCardInfoData(in);
		}
	};

	public BankCardInfoData() {

	}

	private BankCardInfoData(Parcel in) {
		// Result's class loader is passed so the nested class can be found when unparcelling. A
		// null that was written reads back as null, and getResult later replaces it.
		result = in.readParcelable(Result.class.getClassLoader());
	}
}
