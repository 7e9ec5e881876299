/*
 * Carries the signed wallet order fields exactly as received, with no setters and no defaults.
 * Each getter returns the stored value, which is null when the reply lacked that field.
 */
package com.brivazo.mgjpaysdk.data.token;

/**
 * The signed order the payment server makes for the wallet app; PayTask joins its fields into the
 * wallet's order string.
 */
public class AliPayToken {
    /**
     * The field names carry the reply's keys as written, underscores included. With no name
     * annotations, a name-matching parser such as the Gson used by these models fills a field only
     * when its name equals the key, so renaming one leaves it null.
     */
    private String service;
    private String partner;
    private String notify_url;
    private String _input_charset;
    private String out_trade_no;
    private String subject;
    private String payment_type;
    private String seller_id;
    private String total_fee;
    private String body;
    private String it_b_pay;
    private String sign;
    private String sign_type;

    public String getService() {
        return service;
    }

    public String getPartner() {
        return partner;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String get_input_charset() {
        return _input_charset;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getBody() {
        return body;
    }

    public String getIt_b_pay() {
        return it_b_pay;
    }

    public String getSign() {
        return sign;
    }

    public String getSign_type() {
        return sign_type;
    }
}
