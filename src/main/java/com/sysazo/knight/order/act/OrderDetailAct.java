/*
 * Shows one order, loaded by its id, and offers the current user the actions that fit the order's
 * status. onCreate reads the id from the `orderId` query parameter of the intent's data URI, or
 * failing that from the intent extra of the same name. It then binds every view and calls
 * requestData. requestData fetches the detail, stores it in `result` and, by orderUserType, runs
 * the seller or the buyer chain of inject methods; each of these shows or hides one section
 * depending on whether its data is empty, then sets the status buttons. Button handlers either
 * call an order API and reload on success, or open another screen; a successful payment and
 * certain activity result codes also reload. Every inject and button method reads the shared
 * `result` field, so they must run only after a load has filled it.
 */
package com.sysazo.knight.order.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.AcceptCancelOrderData;
import com.sysazo.knight.order.data.AcceptOrderData;
import com.sysazo.knight.order.data.FinishOrderData;
import com.sysazo.knight.order.data.OrderDetailData;
import com.sysazo.knight.order.data.RejectCancelOrderData;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.utils.KN2Uri;
import com.sysazo.knight.utils.TypeArrayUtils;
import com.sysazo.knight.widget.KNDialog;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.api.UICallback;
import com.bellano.view.MGWebImageView;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpaysdk.data.model.PayType;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.mgjpaysdk.instance.SDKInstance;

public class OrderDetailAct extends KNBaseAct{
    /**
     * Serves both as the query-parameter name in a launching URI and as the intent extra key, so
     * links and start() reach the same field.
     */
    public static final String ORDERID_TAG = "orderId";

    View order_detail_top;
    TextView tv_top_msg;

    View order_detail_progress;
    ImageView iv_status0,iv_status1,iv_status2;
    TextView tv_tips;
    TextView tv_status0,tv_status1,tv_status2;
    View center_line1,center_line2;

    View order_detail_info;
    LinearLayout ll_people;
    MGWebImageView iv_avatar;
    TextView tv_name,tv_age;
    TextView tv_title;
    TextView tv_total_price,tv_info;

    TextView tv_reason;
    Button btn_info;

    RelativeLayout rl_im,rl_phone;
    LinearLayout ll_reward;
    TextView tv_reward_price,tv_reward_reason;

    View order_detail;
    TextView tv_buyer_name,tv_id,tv_address,tv_time,tv_msg;

    View order_detail_pay;
    TextView tv_pay;

    View order_detail_buyer_comment;
    TextView tv_comment;
    LinearLayout ll_rate;

    View order_detail_seller_comment;
    TextView tv_seller_comment;

    LinearLayout ll_agree_bottom;
    Button btn_agree,btn_not_agree;

    RelativeLayout rl_bottom;
    Button btn_bottom;
    /**
     * Starts as an empty string but can become null when the URI lacks the parameter and no extra
     * is present; the action methods test it with TextUtils.isEmpty, which treats null and ""
     * alike.
     */
    String orderId = "";
    private Activity instance;
    /**
     * Null until the first successful load, and replaced by each later load; click listeners read
     * it when clicked, so they see the latest load rather than the one in place when they were
     * attached.
     */
    OrderDetailData.Result result;
    /**
     * Created in onCreate on the main thread, so the delayed reloads posted to it run on the UI
     * thread where the views can be touched.
     */
    Handler handler;
    /**
     * Passes the id only as an extra; with no data URI on this intent, onCreate falls through to
     * the extra branch.
     */
    public static void start(String orderId, Activity startingActivity){
        Intent intent = new Intent(startingActivity , OrderDetailAct.class);
        intent.putExtra(ORDERID_TAG, orderId);
        startingActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        instance = this;
        handler = new Handler();
        if(getIntent() != null){
            // The URI source wins: when a data URI is present its query parameter is read first,
            // and the value may be null if the parameter is absent.
            Uri uri = getIntent().getData();
            if (uri != null) {
                orderId = uri.getQueryParameter(ORDERID_TAG);
            }
        }

        // Falls back to the extra only when the URI gave nothing, so a link that carries the id is
        // never overridden by an extra.
        if(TextUtils.isEmpty(orderId)){
            if (getIntent() != null) {
                orderId = getIntent().getStringExtra(ORDERID_TAG);
            }
        }

        // Views must be bound before initData, because the load callback writes straight into
        // these fields.
        initView();
        initData();
        initAction();
        pageEvent();
    }

    private void initView() {
        // mLeftBtn and mTitleTxt are not declared here, so they come from KNBaseAct; they are
        // assigned before the title and back-button calls that follow.
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        this.setKNTitle(getResources().getString(R.string.order_detail));
        this.setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Looks the top banner up inside the view with id `root`; the cast throws
        // ClassCastException if that view is not a LinearLayout.
        order_detail_top = ((LinearLayout)findViewById(R.id.root)).findViewById(R.id.order_detail_top);
        tv_top_msg = (TextView) findViewById(R.id.tv_top_msg);

        order_detail_progress = findViewById(R.id.order_detail_progress);
        iv_status0 = (ImageView) findViewById(R.id.iv_status0);
        iv_status1 = (ImageView) findViewById(R.id.iv_status1);
        iv_status2 = (ImageView) findViewById(R.id.iv_status2);

        tv_tips = (TextView) findViewById(R.id.tv_tips);

        tv_status0 = (TextView) findViewById(R.id.tv_status0);
        tv_status1 = (TextView) findViewById(R.id.tv_status1);
        tv_status2 = (TextView) findViewById(R.id.tv_status2);

        center_line1 = findViewById(R.id.center_line1);
        center_line2 = findViewById(R.id.center_line2);

        order_detail_info = findViewById(R.id.order_detail_info);

        ll_people = (LinearLayout) findViewById(R.id.ll_people);
        iv_avatar = (MGWebImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_info = (TextView) findViewById(R.id.tv_info);

        tv_reason = (TextView) findViewById(R.id.tv_reason);
        btn_info = (Button) findViewById(R.id.btn_info);

        rl_im = (RelativeLayout) findViewById(R.id.rl_im);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);

        ll_reward = (LinearLayout) findViewById(R.id.ll_reward);
        tv_reward_price = (TextView) findViewById(R.id.tv_reward_price);
        tv_reward_reason = (TextView) findViewById(R.id.tv_reward_reason);

        order_detail = findViewById(R.id.order_detail);
        tv_buyer_name = (TextView) findViewById(R.id.tv_buyer_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_msg = (TextView) findViewById(R.id.tv_msg);

        order_detail_pay = findViewById(R.id.order_detail_pay);
        tv_pay = (TextView) findViewById(R.id.tv_pay);

        order_detail_buyer_comment = findViewById(R.id.order_detail_buyer_comment);

        tv_comment = (TextView) findViewById(R.id.tv_comment);
        ll_rate = (LinearLayout) findViewById(R.id.ll_rate);

        order_detail_seller_comment = findViewById(R.id.order_detail_seller_comment);

        tv_seller_comment = (TextView) findViewById(R.id.tv_seller_comment);

        ll_agree_bottom=  (LinearLayout) findViewById(R.id.ll_agree_bottom);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_not_agree = (Button) findViewById(R.id.btn_not_agree);

        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        btn_bottom = (Button) findViewById(R.id.btn_bottom);
    }

    private void initData() {
        requestData();
    }

    private void requestData() {
        // Shared reload path: it runs on open, after each order action, after a successful payment
        // and for some activity result codes.
        showProgress();
        MyOrderApi.getOrderDetail(orderId, new UICallback<OrderDetailData>() {
            @Override
            public void onSuccess(OrderDetailData orderDetailData) {
                hideProgress();
                // A null result leaves both `result` and the views from the previous load
                // untouched. A failure only hides the progress indicator, with no message, so the
                // page keeps showing stale data.
                if(orderDetailData.getResult() != null){
                    result = orderDetailData.getResult();
                    // 0 selects the seller chain and 1 the buyer chain. Any other value still
                    // replaces `result` but refreshes no view, so the screen keeps the previous
                    // rendering.
                    if(orderDetailData.getResult().orderUserType == 0){
                        injectSellerData();
                    }else if(orderDetailData.getResult().orderUserType == 1){
                        injectBuyerData();
                    }
                }
            }
            @Override
            public void onFailure(int i, String s) {
                hideProgress();
            }
        });
    }

    /**
     * 卖家订单详情
     * */
    private void injectSellerData() {
        // Apart from the status buttons, this is the same section sequence as the buyer chain;
        // here setSellerBtn runs before the two comment sections, while the buyer chain sets its
        // buttons last.
        injectTop();
        injectOrderProgress();
        injectOrderInfo();
        injectOrderDetail();
        injectPay();
        setSellerBtn();
        injectBuyerComment();
        injectSellerComment();
    }

    /**
     * 买家订单详情
     * */
    private void injectBuyerData() {
        injectTop();
        injectOrderProgress();
        injectOrderInfo();
        injectOrderDetail();
        injectPay();
        injectBuyerComment();
        injectSellerComment();

        // Sets the buyer's status text and buttons, which reuse the same tv_info, btn_info and
        // bottom controls as the seller version.
        setBuyerBtn();
    }

    private void injectSellerComment(){
        // A null or empty seller comment hides the whole block.
        if(TextUtils.isEmpty(result.orderSellerComment)){
            order_detail_seller_comment.setVisibility(View.GONE);
        }else{
            order_detail_seller_comment.setVisibility(View.VISIBLE);
            tv_seller_comment.setText(result.orderSellerComment);
        }
    }

    private void injectBuyerComment(){
        // A missing comment object hides the whole block. When the object exists, an empty text
        // hides only the text row, and the star row is still rebuilt from rate.
        if(result.orderBuyerComment == null) {
            order_detail_buyer_comment.setVisibility(View.GONE);
        }else {
            order_detail_buyer_comment.setVisibility(View.VISIBLE);

            OrderDetailData.OrderBuyerComment orderBuyerComment = result.orderBuyerComment;
            if(TextUtils.isEmpty(orderBuyerComment.comment)){
                tv_comment.setVisibility(View.GONE);
            }else{
                tv_comment.setVisibility(View.VISIBLE);
                tv_comment.setText(orderBuyerComment.comment);
            }

            // 刷新时先清掉旧的星星
            ll_rate.removeAllViews();
            // Adds one star image per unit of rate, so a rate of 3 gives three stars; 0 or a
            // negative rate leaves the row empty. The -2 arguments equal
            // LayoutParams.WRAP_CONTENT.
            if(orderBuyerComment.rate > 0){
                for(int n=0; n < orderBuyerComment.rate; n++){
                    ImageView iv = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2,-2);
                    layoutParams.gravity= Gravity.CENTER_VERTICAL;
                    iv.setLayoutParams(layoutParams);
                    iv.setImageResource(R.drawable.skill_detail_dialog_ico_star);
                    ll_rate.addView(iv);
                }
            }

        }
    }

    private void injectPay(){
        order_detail_pay.setVisibility(View.GONE);
        // Shows the pay block only when payInfo has text; the net effect is GONE for null or empty
        // and VISIBLE otherwise.
        if(TextUtils.isEmpty(result.payInfo)){
            order_detail_pay.setVisibility(View.GONE);
        }else{
            order_detail_pay.setVisibility(View.VISIBLE);
            tv_pay.setText(result.payInfo);
        }
    }

    private void injectOrderDetail(){
        // A null orderDetail hides the whole block. Otherwise each row (service id, user name,
        // address, time, message) is hidden on its own when its string is null or empty.
        if(result.orderDetail == null){
            order_detail.setVisibility(View.GONE);
        }else {
            order_detail.setVisibility(View.VISIBLE);
            OrderDetailData.OrderDetail orderDetail = result.orderDetail;

            if(TextUtils.isEmpty(orderDetail.serverId)){
                tv_id.setVisibility(View.GONE);
            }else{
                tv_id.setVisibility(View.VISIBLE);
                tv_id.setText(orderDetail.serverId);
            }

            if(TextUtils.isEmpty(orderDetail.userName)){
                tv_buyer_name.setVisibility(View.GONE);
            }else{
                tv_buyer_name.setVisibility(View.VISIBLE);
                tv_buyer_name.setText(orderDetail.userName);
            }

            if(TextUtils.isEmpty(orderDetail.reserveAddress)){
                tv_address.setVisibility(View.GONE);
            }else{
                tv_address.setVisibility(View.VISIBLE);
                tv_address.setText(orderDetail.reserveAddress);
            }
            if(TextUtils.isEmpty(orderDetail.reserveTime)){
                tv_time.setVisibility(View.GONE);
            }else{
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(orderDetail.reserveTime);
            }
            if(TextUtils.isEmpty(orderDetail.message)){
                tv_msg.setVisibility(View.GONE);
            }else{
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText(orderDetail.message);
            }

        }
    }

    /**
     * 下单、已完成状态
     * */
    private void injectOrderProgress(){
        // Draws a three-step progress bar (pay, accept, done), with two connector lines that turn
        // theme-coloured as steps complete.
        if(result.orderProgress == null){
            order_detail_progress.setVisibility(View.GONE);
        }else {
            order_detail_progress.setVisibility(View.VISIBLE);
            OrderDetailData.OrderPrgress order_prgress = result.orderProgress;

            if(TextUtils.isEmpty(order_prgress.orderStatusMsg)){
                tv_tips.setVisibility(View.GONE);
            }else{
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText(order_prgress.orderStatusMsg);
            }

            // Example: status 2 shows step 0 as paid, step 1 as accepted and step 2 as undone,
            // with both lines in the theme colour. A value outside 0 to 3 changes no icon, line or
            // label, so they keep whatever an earlier load or the layout set.
            int status = order_prgress.progressStatus;
            if(status == 0){
                iv_status0.setImageResource(R.drawable.order_detail_ico_not_pay);
                iv_status1.setImageResource(R.drawable.order_detail_ico_not_accept);
                iv_status2.setImageResource(R.drawable.order_detail_ico_undone);
                center_line1.setBackgroundColor(getResources().getColor(R.color.color_dbdbdb));
                center_line2.setBackgroundColor(getResources().getColor(R.color.color_dbdbdb));
                tv_status0.setText(R.string.wait_for_pay);
                tv_status1.setText(R.string.not_accept);
                tv_status2.setText(R.string.not_done);
            }else if(status == 1){
                iv_status0.setImageResource(R.drawable.order_detail_ico_payed);
                iv_status1.setImageResource(R.drawable.order_detail_ico_not_accept);
                iv_status2.setImageResource(R.drawable.order_detail_ico_undone);
                center_line1.setBackgroundColor(getResources().getColor(R.color.color_theme));
                center_line2.setBackgroundColor(getResources().getColor(R.color.color_dbdbdb));
                tv_status0.setText(R.string.payed);
                tv_status1.setText(R.string.not_accept);
                tv_status2.setText(R.string.not_done);
            }else if(status == 2){
                iv_status0.setImageResource(R.drawable.order_detail_ico_payed);
                iv_status1.setImageResource(R.drawable.order_detail_ico_accept);
                iv_status2.setImageResource(R.drawable.order_detail_ico_undone);
                center_line1.setBackgroundColor(getResources().getColor(R.color.color_theme));
                center_line2.setBackgroundColor(getResources().getColor(R.color.color_theme));
                tv_status0.setText(R.string.payed);
                tv_status1.setText(R.string.accepted);
                tv_status2.setText(R.string.not_done);
            }else if(status == 3){
                iv_status0.setImageResource(R.drawable.order_detail_ico_payed);
                iv_status1.setImageResource(R.drawable.order_detail_ico_accept);
                iv_status2.setImageResource(R.drawable.order_detail_ico_done);
                center_line1.setBackgroundColor(getResources().getColor(R.color.color_theme));
                center_line2.setBackgroundColor(getResources().getColor(R.color.color_theme));
                tv_status0.setText(R.string.payed);
                tv_status1.setText(R.string.accepted);
                tv_status2.setText(R.string.serve_done);
            }

            /**
             * 对应日期
             * */
            if(order_prgress.times!=null && order_prgress.times.size()>0){
                // Resource ids come from the orderDetailTimesArr typed array, and the loop stops
                // at the shorter of the two lengths. For example, two times against three ids fill
                // the first two TextViews and leave the third with its old text. A null or empty
                // entry clears its TextView.
                int[] resIds = TypeArrayUtils.getResIds(getResources(),R.array.orderDetailTimesArr);
                for(int i=0; i<order_prgress.times.size() && i<resIds.length;i++){
                    // Searches only inside the progress block, so each id in the array must belong
                    // to a TextView within that block.
                    TextView tv = (TextView) order_detail_progress.findViewById(resIds[i]);
                    String time = order_prgress.times.get(i);
                    if(!TextUtils.isEmpty(time)){
                        tv.setText(time);
                    }else{
                        tv.setText("");
                    }
                }
            }
        }
    }

    /**
     * The header fields (avatar, name, age, title, price) use INVISIBLE, which keeps their space
     * in the layout, while the reason and reward rows use GONE and collapse.
     */
    private void injectOrderInfo(){
        if(result.orderInfo == null){
            order_detail_info.setVisibility(View.GONE);
        }else {
            order_detail_info.setVisibility(View.VISIBLE);
            final OrderDetailData.OrderInfo info = result.orderInfo;

            if(TextUtils.isEmpty(info.avatar)){
                iv_avatar.setVisibility(View.INVISIBLE);
            }else{
                iv_avatar.setVisibility(View.VISIBLE);
                iv_avatar.setCircleImageUrl(info.avatar);
            }

            if(TextUtils.isEmpty(info.uname)){
                tv_name.setVisibility(View.INVISIBLE);
            }else{
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(info.uname);
            }
            // Only a negative age hides the badge, so an age of 0 is shown as "0".
            if(info.age<0){
                tv_age.setVisibility(View.INVISIBLE);
            }else{
                tv_age.setVisibility(View.VISIBLE);
                tv_age.setText(""+info.age);
            }

            // A gender of 2 picks the female badge and any other value the male badge. This is
            // applied even when the age badge is hidden.
            if(info.gender==2){
                tv_age.setBackgroundResource(R.drawable.index_home_ico_female);
            }else{
                tv_age.setBackgroundResource(R.drawable.index_home_ico_male);
            }
            // The profile listener captures this load's `info` object. It is attached only when
            // uid has text, and a later load with an empty uid does not remove a listener set by
            // an earlier load.
            if(!TextUtils.isEmpty(info.uid))
                ll_people.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KN2Act.toProfileAct(OrderDetailAct.this,info.uid);
                    }
                });

            if(TextUtils.isEmpty(info.skillName)){
                tv_title.setVisibility(View.INVISIBLE);
            }else{
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(info.skillName);
            }

            if(TextUtils.isEmpty(info.totalPrice)){
                tv_total_price.setVisibility(View.INVISIBLE);
            }else{
                tv_total_price.setVisibility(View.VISIBLE);
                tv_total_price.setText(info.totalPrice);
            }

            if(TextUtils.isEmpty(info.rejectReason)){
                tv_reason.setVisibility(View.GONE);
            }else{
                tv_reason.setVisibility(View.VISIBLE);
                tv_reason.setText(info.rejectReason);
            }

            // The chat and phone listeners follow the same rule: each is attached only when its
            // field has text and is not cleared on later loads.
            if(!TextUtils.isEmpty(info.imUrl))
                rl_im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KN2Uri.toUriAct(OrderDetailAct.this,info.imUrl);
                    }
                });
            if(!TextUtils.isEmpty(info.phone))
                rl_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials at once rather than opening the dialer; on Android
                        // this needs the CALL_PHONE permission, or startActivity throws
                        // SecurityException.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + info.phone);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            // The reward block is keyed on rewardPrice alone; inside it, the reason line is shown
            // or hidden separately, so a price can appear with no reason.
            if(TextUtils.isEmpty(info.rewardPrice)){
                ll_reward.setVisibility(View.GONE);
            }else{
                ll_reward.setVisibility(View.VISIBLE);
                tv_reward_price.setText(info.rewardPrice);
            }
            if(TextUtils.isEmpty(info.rewardReason)){
                tv_reward_reason.setVisibility(View.GONE);
            }else{
                tv_reward_reason.setVisibility(View.VISIBLE);
                tv_reward_reason.setText(info.rewardReason);
            }
        }
    }

    // 按服务端返回的订单状态码设置卖家的提示和按钮
    private void setSellerBtn(){

        // Read once from the freshly loaded result; the codes are compared as plain integers
        // returned by the server.
        int status = result.orderStatus;

        // The four controls are reset before the branches so a reload never keeps the buttons of
        // the previous status. A status that matches no branch leaves tv_info visible with the
        // text it already had.
        tv_info.setVisibility(View.VISIBLE);
        btn_info.setVisibility(View.GONE);
        rl_bottom.setVisibility(View.GONE);
        ll_agree_bottom.setVisibility(View.GONE);

        if(status == 0){
            tv_info.setText(R.string.wait_for_pay);
        }else if(status == 1){
            tv_info.setText(R.string.cancel_bill);
        }else if(status == 2){
            tv_info.setText(R.string.pay_time_out);
        }else if(status == 3){
            // Status 3 swaps the text line for a reject button and shows the bottom accept button;
            // a reject opens another screen, while an accept calls the API directly.
            tv_info.setVisibility(View.GONE);
            btn_info.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_info.setText(R.string.reject_bill);
            btn_bottom.setText(R.string.accept_bill);
            // setOnClickListener replaces any earlier listener, so repeated loads do not stack
            // handlers on the same button.
            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   rejectOrder();
                }
            });
            btn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acceptOrder();
                }
            });
        }else if(status == 10){
            tv_info.setText(R.string.bill_close);
        }else if(status == 11){
            tv_info.setText(R.string.bill_close);
        }else if(status == 20){
            tv_info.setText(R.string.bill_close);
        }else if(status == 30){
            tv_info.setText(R.string.accepted);
        }else if(status == 31){
            // Status 31 shows the separate agree and not-agree row; each of its buttons calls the
            // API directly and reloads on success.
            tv_info.setText(R.string.request_cancel);
            ll_agree_bottom.setVisibility(View.VISIBLE);
            btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acceptCancelOrder();
                }
            });
            btn_not_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rejectCancelOrder();
                }
            });
        }else if(status == 32){
            tv_info.setText(R.string.bill_close);
        }else if(status == 33){
            tv_info.setText(R.string.cancel_rejected );
        }else if(status == 34){
            tv_info.setText(R.string.right_guarding);
        }else if(status == 99){
            tv_info.setText(R.string.bill_finish);
        }else if(status == 90){
            // Status 90 adds a bottom button that opens the buyer rating screen with
            // result.orderId, taken from the loaded order rather than from the launch id.
            tv_info.setText(R.string.bill_finish);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_bottom.setText(R.string.go_to_comment);
            btn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KN2Act.toRateBuyerAct(OrderDetailAct.this,result.orderId);
                }
            });
        }
    }

    // 按服务端返回的订单状态码设置买家的提示和按钮
    private void setBuyerBtn(){
        // Reset and fallback follow the same rules as in setSellerBtn, but the status codes map to
        // different texts and actions.
        int status = result.orderStatus;

        tv_info.setVisibility(View.VISIBLE);
        btn_info.setVisibility(View.GONE);
        rl_bottom.setVisibility(View.GONE);
        ll_agree_bottom.setVisibility(View.GONE);

        if(status == 0){
            // Status 0 offers cancel, which opens the cancel screen, and pay, which passes the
            // loaded result to the payment flow.
            tv_info.setVisibility(View.GONE);
            btn_info.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_info.setText(R.string.cancel_bill);
            btn_bottom.setText(R.string.pay_money);
            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelNoAcceptOrder();
                }
            });
            btn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay(result);
                }
            });
        }else if(status == 1){
            tv_info.setText(R.string.bill_close);
        }else if(status == 2){
            tv_info.setText(R.string.bill_close);
        }else if(status == 10){
            // Status 10 shows only the cancel button; rl_bottom stays hidden from the reset above.
            tv_info.setVisibility(View.GONE);
            btn_info.setVisibility(View.VISIBLE);
            btn_info.setText(R.string.cancel_bill);
            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelNoAcceptOrder();
                }
            });
        }else if(status == 11){
            tv_info.setText(R.string.refunding);
        }else if(status == 12){
            tv_info.setText(R.string.bill_close);
        }else if(status == 20){
            tv_info.setText(R.string.refunding);
        }else if(status == 21){
            tv_info.setText(R.string.bill_close);
        }else if(status == 30){
            tv_info.setText(R.string.refunding);
        }else if(status == 31){
            tv_info.setText(R.string.bill_close);
        }else if(status == 40){
            // Status 40 pairs cancellation of an accepted order with finishing it. Finishing asks
            // for confirmation in a dialog before the API call.
            tv_info.setVisibility(View.GONE);
            btn_info.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_info.setText(R.string.cancel_bill);
            btn_bottom.setText(R.string.bill_over);
            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelAcceptOrder();
                }
            });
            btn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishOrder();
                }
            });
        }else if(status == 41){
            tv_info.setText(R.string.cancel_bill);
        }else if(status == 42){
            tv_info.setText(R.string.refunding);
        }else if(status == 43){
            tv_info.setText(R.string.bill_close);
        }else if(status == 44){
            // Status 44 shows only the bottom finish button, because btn_info is set to GONE here
            // even though its text and listener are assigned.
            tv_info.setVisibility(View.GONE);
            btn_info.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_info.setText(R.string.guard_right);
            btn_bottom.setText(R.string.bill_over);
            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            btn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishOrder();
                }
            });
        }else if(status == 45){
            tv_info.setText(R.string.right_guarding);
        }else if(status == 99){
            tv_info.setText(R.string.serve_done);
        }else if(status == 91){
            // Status 91 offers only rating the seller, while status 90 below offers both a reward
            // and a rating.
            tv_info.setText(R.string.serve_done);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_bottom.setText(R.string.go_to_comment);
            btn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KN2Act.toRateSellerAct(OrderDetailAct.this,result.orderId);

                }
            });
        }else if(status == 90){
            tv_info.setVisibility(View.GONE);
            btn_info.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_info.setText(R.string.reward);
            btn_bottom.setText(R.string.go_to_comment);
            btn_info.setOnClickListener(new View.OnClickListener() { //奖励能力者
                @Override
                public void onClick(View view) {
                    reward();
                }
            });
            btn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KN2Act.toRateSellerAct(OrderDetailAct.this,result.orderId);
                }
            });
        }
    }

    private void reward() {
        // Uses the id from the loaded result rather than the launch id; the two match whenever the
        // server echoes the requested order.
        String orderId = result.orderId;
        RewardOrderAct.start(orderId,OrderDetailAct.this);

    }

    private void pay(OrderDetailData.Result item) {
        // On a SUCCESS status the listener reloads the order 500 ms later through the handler.
        // Every other status is ignored, so a failed or cancelled payment leaves the page
        // unchanged.
        OnPayListener mPayListener = new OnPayListener() {

            /**
             * 支付结束后回调支付结果，成功时刷新订单。
             */
            @Override
            public void onPayFinished(Context context, PaymentResult payResult) {
                ResultStatus resultStatus = payResult.resultStatus;
                String.valueOf(payResult.payType.ordinal()+1);

                switch (resultStatus) {
                    case SUCCESS:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestData();
                            }
                        },500);

                        break;

                    default:
                        break;

                }
            }
        };

        // Builds the payer identity from the current user's id and sign. The password-free flag is
        // read from preferences and defaults to true when unset, and the refresh callback asks
        // KNUserManager to renew the sign.
        UserInfo userInfo = new UserInfo(KNUserManager.getInstance(OrderDetailAct.this).getUserId(), KNUserManager.getInstance(OrderDetailAct.this).getSign(),
                MGPreferenceManager.instance().getBoolean("freePassWordEnable", true), new UserInfo.OnNeedRefreshListener() {
            @Override
            public void refresh() {
                KNUserManager.getInstance(OrderDetailAct.this).refreshSign();
            }
        });


        if (mPayListener != null) {
            // Opens the payment SDK's cashier desk for item.payId, with this activity as the host;
            // the result comes back only through mPayListener.
            SDKInstance.gotoCashierDesk(OrderDetailAct.this, item.payId,
                    0, PayType.Other, "sysazo", mPayListener, userInfo);
        }
    }

    private void cancelNoAcceptOrder() {
        // The boolean separates the two cancel paths: false here for an order not yet accepted,
        // true in cancelAcceptOrder for an accepted one.
        CancelOrderAct.start(orderId,false,this);
    }

    private void acceptCancelOrder(){
        // An empty or null id skips the request silently. On success the page reloads so the new
        // status picks its buttons; on failure only the progress indicator is hidden.
        if(!TextUtils.isEmpty(orderId)){
            showProgress();
            MyOrderApi.acceptCancelOrder(orderId, new UICallback<AcceptCancelOrderData>() {
                @Override
                public void onSuccess(AcceptCancelOrderData cancelOrderData) {
                    hideProgress();
                    requestData();
                }

                @Override
                public void onFailure(int i, String s) {
                    hideProgress();
                }
            });
        }
    }

    private void rejectCancelOrder(){
        // Same pattern as acceptCancelOrder: guard on the id, call the API, then reload on
        // success.
        if(!TextUtils.isEmpty(orderId)){
            showProgress();
            MyOrderApi.rejectCancelOrder(orderId, new UICallback<RejectCancelOrderData>() {
                @Override
                public void onSuccess(RejectCancelOrderData cancelOrderData) {
                    hideProgress();
                    requestData();
                }

                @Override
                public void onFailure(int i, String s) {
                    hideProgress();
                }
            });
        }
    }

    private void rejectOrder(){
        // Rejection is handled on a separate screen.
        RejectOrderAct.start(orderId,this);
    }

    private void acceptOrder(){
        // Accepting calls the API directly, with no confirmation step, and reloads on success.
        if(!TextUtils.isEmpty(orderId)){
            showProgress();
            MyOrderApi.acceptOrder(orderId, new UICallback<AcceptOrderData>() {
                @Override
                public void onSuccess(AcceptOrderData cancelOrderData) {
                    hideProgress();
                    requestData();
                }

                @Override
                public void onFailure(int i, String s) {
                    hideProgress();
                }
            });
        }
    }

    private void finishOrder(){
        // The dialog cannot be dismissed by back or by an outside touch, so only its two buttons
        // close it. The positive button dismisses it before submitting, which keeps a second tap
        // from reaching the dialog.
        KNDialog.Builder builder = new KNDialog.Builder(OrderDetailAct.this).setMessageText("完成任务后,服务费将直接打入能力者账户中。")
                .setPositiveButtonText("确定").setNegativeButtonText("取消")
                .setOnButtonClickListener(new KNDialog.OnButtonClickListener() {

                    @Override
                    public void onPositiveButtonClick(
                            Dialog dialog) {
                        dialog.dismiss();
                        submitFinishOrder();
                    }

                    @Override
                    public void onNegativeNegativeClick(
                            Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        Dialog mDialog = builder.create();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void submitFinishOrder(){
        // Unlike the other actions, an empty id here shows a toast instead of being skipped
        // silently.
        if(TextUtils.isEmpty(orderId)){
            PinkToast.makeText(getApplicationContext(), "订单号为空，订单无效", 1).show();
        }else{
            showProgress();
            MyOrderApi.finishOrder(orderId, new UICallback<FinishOrderData>() {
                @Override
                public void onSuccess(FinishOrderData cancelOrderData) {
                    hideProgress();
                    requestData();
                }

                @Override
                public void onFailure(int i, String s) {
                    hideProgress();
                }
            });
        }
    }

    private void cancelAcceptOrder() {
        CancelOrderAct.start(orderId,true,this);
    }


    private void injectTop() {
        // Null or empty topMsg hides the banner; otherwise its text is shown.
        if(TextUtils.isEmpty(result.topMsg)){
            order_detail_top.setVisibility(View.GONE);
        }else {
            order_detail_top.setVisibility(View.VISIBLE);
            tv_top_msg.setText(result.topMsg);
        }
    }

    private void initAction() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of these five result codes reloads the order, and 333 waits 500 ms first. Any other
        // code, including RESULT_OK (-1) and RESULT_CANCELED (0), leaves the page as it is.
        if(resultCode == 111){
            requestData();
        }else if(resultCode == 222){
            requestData();
        }else if(resultCode == 333){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            },500);
        }else if(resultCode == 444 || resultCode == 999){
            requestData();
        }
    }
}
