/*
 * Collects the pay SDK's shared constants: event id strings, keeper and page keys, broadcast
 * action names, payment channel codes, intent extra keys, verification keys and pay flow step
 * codes. SDK_VERSION, FLAG_DEBUGGABLE and PAY_ID are the only non-final fields, so they act as
 * process-wide settings that any code may overwrite. The nested classes hold nothing but
 * constants.
 */
package com.brivazo.mgjpaysdk.util;

public class MGConst {

    //SDK 版本号
    public static int SDK_VERSION = 100;
    public static boolean FLAG_DEBUGGABLE = false;
    public static String PAY_ID = "na";
    /**
     * Event ids are kept as strings, so compare them with equals; KEY_PAY_ID is the key that goes
     * with them.
     */
    public class EventID {

        //支付点击
        public static final String PAY_PAYMENT_CHECK = "0x1b000002";
        //支付点击
        public static final String PAY_PAYMENT_CLICK = "0x1b000003";
        //支付取消
        public static final String PAY_PAYMENT_CANCEL = "0x1b000004";

        //添加银行卡
        public static final String PAY_SHORTCUTPAY_ADD_BANK_CARD = "0x1f000001";
        //联合支付成功
        public static final String PAY_ALL_SUCCESS = "0x1f000002";
        //联合支付失败
        public static final String PAY_ALL_FAILED = "0x1f000003";
        //蘑点击
        public static final String PAY_CLICK_MODOU = "0x1f000004";
        //优惠券点击
        public static final String PAY_CLICK_COUPON = "0x1f000005";

        //返回到逛逛
        public static final String PAY_PAYBACK_GUANGUANG = "0x1f000006";

        //返回到订单详情
        public static final String PAY_PAYBACK_ORDER_DETAIL = "0x1f000007";


        public static final String KEY_PAY_ID = "payId";

    }

    /**
     * Key for the time at which the last pay captcha countdown started.
     */
    public class MGKeeperKey {

        //上次获取验证码计时时间
        public static final String KEY_LAST_GET_CAPTCHA_TIME_PAY = "key_last_get_captcha_time_pay";

    }

    public class PageUrl {

        public static final String PAY_CARDE_CHECK = "mgj://cardcheck";

        public static final String PAY_CAPTCHA = "mgj://pay/captcha";
    }

    /**
     * Intent extra keys for handing a pay task and card info between screens.
     */
    public static final String KEY_IN_PAY_TASK = "KEY_IN_PAY_TASK";
    public static final String KEY_IN_CARD_INFO = "KEY_IN_CARD_INFO";


    public static final String SDK_APP_SCHEMA = "mgjpay";

    //页面关闭消息
    public static final String ACTION_PAY_CLOSE = "paysdk_action_close";

    //支付失败
    public static final String ACTION_PAY_FAIL = "paysdk_action_fail";

    //查询支付成功
    public static final String ACTION_PAY_SUCCESS = "paysdk_action_success";

    public static final String PROTOCOL_URL = "http://www.paysdk.example/protocol/quick_payment/protocol.html";

    /**
     * ACTION_PAY_SECOND and ACTION_PAY_AGAIN share the value 1, so a switch cannot use both as
     * case labels and a stored value cannot tell them apart.
     */
    public static final int ACTION_PAY_FIRST = 0;

    public static final int ACTION_PAY_SECOND = 1;

    public static final int ACTION_PAY_AGAIN = 1;

    public static final int ACTION_PAY_FIND_PAY_PASSWORD = 2;


    public static final int ACTION_PAY_REBIND = 3;

    //短卡支付
    public static final String SHORT_CUT_PAY = "10000";

    //手q
    public static final String TENPAY = "20000";

    //支付宝
    public static final String ALIPAY = "170000";

    //银联
    public static final String UPPAY = "40000";

    //微信
    public static final String WEIXIN = "50000";

    //微信oauth2 code key
    public static final String WEI_XIN_OAUTH_CODE = "weixin_oauth_code";

    /**
     * Key names for the WeChat pay action and its result.
     */
    public static final String WEI_XIN_PAY_ACTION = "weixin_action";

    public static final String WEI_XIN_RESULT = "weixin_result";

    //修改交易密码成功的消息
    public static final String ACTION_MODIFY_PWD_SUCCESS = "action_modify_pwd_success";


    /**
     * Keys for the password input type and the password request.
     */
    public static final String KEY_INPUT_PASSWORD_TYPE = "key_input_password_type";

    public static final String KEY_REQUEST_PASSWORD = "key_request_password";


    /**
     * Keys that name which verification branch succeeded: default, fund, balance, mailo or card.
     */
    public static final String KEY_VERIFY_OK_DEFAULT = "key_verify_ok_default";
    public static final String KEY_VERIFY_OK_FUND = "key_verify_ok_fund";
    public static final String KEY_VERIFY_OK_BALANCE = "key_verify_ok_balance";
    //检验code 分支
    public static final String KEY_VERIFY_OK_MAILO = "key_verify_ok_mailo";
    public static final String KEY_VERIFY_OK_CARD = "key_verify_ok_card";


    /**
     * ThirdPayUtil.getWeixin takes its app id from the "key_wx_appid" meta-data, not from this
     * field.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";






}
