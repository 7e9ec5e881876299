/*
 * Plain mutable holder that pairs a ResultStatus with the PayType used, plus free-form extra text.
 */
package com.brivazo.mgjpaysdk.data.sys;

public class PaymentResult {

    public ResultStatus resultStatus;
	public PayType payType;
    public String extra;

	public PaymentResult(ResultStatus resultStatus, PayType payType) {
		// Delegates with an empty extra string, so extra is not null when this constructor is
		// used.
		this(resultStatus, payType, "");
	}

	public PaymentResult(ResultStatus resultStatus, PayType payType, String extraMsg) {
        this.resultStatus = resultStatus;
		this.payType = payType;
        this.extra = extraMsg;
	}
}
