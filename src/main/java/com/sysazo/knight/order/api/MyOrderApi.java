/*
 * Wraps the order, notice and evaluation endpoints in static helpers. Each helper puts its
 * arguments into a new string map under fixed key names. It then passes the URL, that map, the
 * response class to parse into and the UICallback to the shared BaseApi instance. doOrder is the
 * only helper that uses BaseApi.post; all the others go through BaseApi.get. The class holds no
 * state and the methods return nothing, so results and failures arrive only through the callback,
 * and the caller decides the order of calls.
 */
package com.sysazo.knight.order.api;

import com.sysazo.knight.order.data.AcceptCancelOrderData;
import com.sysazo.knight.order.data.AcceptOrderData;
import com.sysazo.knight.order.data.CancelOrderData;
import com.sysazo.knight.order.data.CreateRewardOrderData;
import com.sysazo.knight.order.data.FinishOrderData;
import com.sysazo.knight.order.data.OrderDetailData;
import com.sysazo.knight.order.data.OrderListData;
import com.sysazo.knight.order.data.OrderNewsData;
import com.sysazo.knight.order.data.PlaceOrderData;
import com.sysazo.knight.order.data.RateBuyerData;
import com.sysazo.knight.order.data.RateSellerData;
import com.sysazo.knight.order.data.RejectCancelOrderData;
import com.sysazo.knight.order.data.RejectOrderData;
import com.sysazo.knight.order.data.ReserveSkillData;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;

import java.util.HashMap;
import java.util.List;

public class MyOrderApi {

    /**
     * 订单下单页面
     */
    public static final String URL_ORDER_DO_ORDRE = "https://www.shop.example/app/order/v1/order/placeorderindex";

    /**
     * 买家订单列表
     */
    public static final String URL_BUYER_ORDER_LIST = "https://www.shop.example/app/order/v1/order/orderList4Buyer";

    /**
     * 卖家订单列表
     */
    public static final String URL_SELLER_ORDER_LIST = "https://www.shop.example/app/order/v1/order/orderList4Seller";

    /**
     * 订单详情
     */
    public static final String URL_ORDER_DETAIL = "https://www.shop.example/app/order/v1/order/orderDetail";

    /**
     * 下单接口
     */
    public static final String URL_DO_ORDER = "https://www.shop.example/app/order/v1/order/placeorderpush";

    /**
     * 买家拒绝接单，取消订单
     */
    public static final String URL_CANCEL_ORDER = "https://www.shop.example/app/order/v1/order/cancelOrder";

    /**
     * 买家完成订单
     */
    public static final String URL_FINISH_ORDER = "https://www.shop.example/app/order/v1/order/buyerConfirmOrder";

    /**
     * 卖家接受订单
     */
    public static final String URL_ACCEPT_ORDER = "https://www.shop.example/app/order/v1/order/sellerAcceptOrder";

    /**
     * 卖家拒绝订单
     */
    public static final String URL_RESERVE_ORDER = "https://www.shop.example/app/order/v1/order/rejectOrder ";

    /**
     *  买家已接订单请求取消
     */
    public static final String URL_CANCEL_ACCEPT_ORDER = "https://www.shop.example/app/order/v1/order/applyCancelService";

    /**
     * 卖家同意取消订单
     */
    public static final String URL_ACCEPT_CANCEL_ORDER = "https://www.shop.example/app/order/v1/order/acceptCancelService ";

    /**
     * 卖家拒绝取消订单
     */
    public static final String URL_REJECT_CANCEL_ORDER = "https://www.shop.example/app/order/v1/order/rejectCancelService ";

    /**
     * 卖家订单消息
     */
    public static final String URL_ORDER_NEWS = "https://www.shop.example/app/notice/v1/notice/detail";

    /**
     * 打赏付款
     */
    public static final String URL_REWARD_ORDER = "https://www.shop.example/app/order/v1/order/createRewardOrder";

    /**
     * 买家评价卖家
     */
    public static final String URL_RATE_SELLER = "https://www.shop.example/app/evaluation/v1/evaluation/buyerPublish";

    /**
     * 卖家评价买家
     */
    public static final String URL_RATE_BUYERER = "https://www.shop.example/app/evaluation/v1/evaluation/sellerPublish";


    /**
     * The order actions use the key "orderId" with a capital I, while rateSeller and rateBuyer
     * send lower-case "orderid". Keep both exactly as written.
     */
    public static void getOrderDetail(String orderId, UICallback<OrderDetailData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        BaseApi.getInstance().get(URL_ORDER_DETAIL, params, OrderDetailData.class, true, callback);
    }

    /**
     * The buyer and seller lists both send mbook unchanged and parse into OrderListData; only the
     * endpoint differs.
     */
    public static void getBuyerOrderList(String mbook, UICallback<OrderListData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("mbook", mbook);
        BaseApi.getInstance().get(URL_BUYER_ORDER_LIST, params, OrderListData.class, true, callback);
    }

    public static  void getSellerOrderList(String mbook, UICallback<OrderListData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("mbook", mbook);
        BaseApi.getInstance().get(URL_SELLER_ORDER_LIST, params, OrderListData.class, true, callback);
    }

    /**
     * Goes to URL_CANCEL_ORDER. cancelAcceptOrder sends the same orderId and reason keys to
     * URL_CANCEL_ACCEPT_ORDER and parses the same CancelOrderData, so the endpoint is the only
     * difference.
     */
    public static void cancelNoAcceptOrder(String orderId, String reason, UICallback<CancelOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("reason", reason);
        BaseApi.getInstance().get(URL_CANCEL_ORDER, params, CancelOrderData.class, true, callback);
    }


    /**
     * Sends only orderId. Apart from the URL, the response type is the only difference from
     * acceptOrder.
     */
    public static void finishOrder(String orderId, UICallback<FinishOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        BaseApi.getInstance().get(URL_FINISH_ORDER, params, FinishOrderData.class, true, callback);
    }

    public static void acceptOrder(String orderId, UICallback<AcceptOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        BaseApi.getInstance().get(URL_ACCEPT_ORDER, params, AcceptOrderData.class, true, callback);
    }

    /**
     * Of the four seller decisions here, only rejectOrder sends a reason along with orderId.
     */
    public static void rejectOrder(String orderId,String reason, UICallback<RejectOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("reason", reason);
        BaseApi.getInstance().get(URL_RESERVE_ORDER, params, RejectOrderData.class, true, callback);
    }

    public static void acceptCancelOrder(String orderId, UICallback<AcceptCancelOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        BaseApi.getInstance().get(URL_ACCEPT_CANCEL_ORDER, params, AcceptCancelOrderData.class, true, callback);
    }

    public static void rejectCancelOrder(String orderId, UICallback<RejectCancelOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        BaseApi.getInstance().get(URL_REJECT_CANCEL_ORDER, params, RejectCancelOrderData.class, true, callback);
    }

    /**
     * Loads the data for the order form by skillId from URL_ORDER_DO_ORDRE. doOrder submits the
     * finished form to URL_DO_ORDER instead.
     */
    public static void getReserveSkillData(String skillId, UICallback<ReserveSkillData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("skillId", skillId);
        BaseApi.getInstance().get(URL_ORDER_DO_ORDRE, params, ReserveSkillData.class, true, callback);
    }

    /**
     * The five form values go under skillId, mobile, date, address and des exactly as passed.
     * Nothing is formatted or checked here, so the date string must already be in the form the
     * endpoint expects.
     */
    public static void doOrder(String skillId, String mobile, String date, String address, String des, UICallback<PlaceOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("skillId", skillId);
        params.put("mobile",  mobile);
        params.put("date", date);
        params.put("address", address);
        params.put("des", des);
        BaseApi.getInstance().post(URL_DO_ORDER, params, PlaceOrderData.class, true, callback);
    }

    public static void cancelAcceptOrder(String orderId, String reason, UICallback<CancelOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("reason", reason);
        BaseApi.getInstance().get(URL_CANCEL_ACCEPT_ORDER, params, CancelOrderData.class, true, callback);
    }

    /**
     * Uses the same mbook key as the list calls but goes to the notice endpoint and parses
     * OrderNewsData.
     */
    public static void getOrderNewsData(String mbook, UICallback<OrderNewsData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("mbook", mbook);
        BaseApi.getInstance().get(URL_ORDER_NEWS, params, OrderNewsData.class, true, callback);
    }


    /**
     * payPrice is sent as the caller's string, so an amount such as "12.50" arrives unchanged; no
     * numeric check or conversion is done here.
     */
    public static void createRewardOrder(String orderId, String payPrice, String rewardReason, UICallback<CreateRewardOrderData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("payPrice", payPrice);
        params.put("rewardReason", rewardReason);
        BaseApi.getInstance().get(URL_REWARD_ORDER, params, CreateRewardOrderData.class, true, callback);
    }

    /**
     * The int score becomes its decimal string through concatenation, so 5 is sent as "5"; the
     * range is not checked.
     */
    public static void rateSeller(String orderid, int score, String content, UICallback<RateSellerData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", orderid);
        params.put("score", "" + score);
        params.put("content", content);
        BaseApi.getInstance().get(URL_RATE_SELLER, params, RateSellerData.class, true, callback);
    }

    /**
     * Flattens the tag list into indexed keys: ["polite", "on time"] becomes content[0]=polite and
     * content[1]=on time. A null or empty list sends only orderid, with no content key at all.
     */
    public static void rateBuyer(String orderid, List<String> content, UICallback<RateBuyerData> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", orderid);
        if(content != null && content.size()>0){
            for(int i=0;i<content.size();i++){
                params.put("content["+i+"]", content.get(i));
            }
        }
        BaseApi.getInstance().get(URL_RATE_BUYERER, params, RateBuyerData.class, true, callback);
    }
}
