/*
 * Robolectric tests that take orders between a buyer and a seller through the app's screens,
 * against the stub backend and payment server. as() switches the logged-in user,
 * place()/placePaid() create orders through MyOrderApi, and the tests then drive the list, detail,
 * reason, rating and reward screens while checking the backend's order objects, whose state they
 * sometimes set directly. Robolectric only records the screens an activity starts, so next()
 * builds the started screen from its intent and result() hands a finished screen's result back.
 * await advances the main looper clock by 50 ms per round, so delayed posts also run. tearDown
 * destroys live screens, logs out and resets the payment server.
 */
package com.sysazo.knight.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellano.api.UICallback;
import com.brivazo.mgjpaysdk.ui.act.flow.MGCashierDeskAct;
import com.cyvolia.knsdk.widget.KNListView;
import com.google.gson.Gson;
import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.Base.KNMainAct;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.login.LoginTest;
import com.sysazo.knight.order.act.BuyerOrderListAct;
import com.sysazo.knight.order.act.CancelOrderAct;
import com.sysazo.knight.order.act.OrderDetailAct;
import com.sysazo.knight.order.act.OrderNewsAct;
import com.sysazo.knight.order.act.RateCustomerAct;
import com.sysazo.knight.order.act.RateSellerAct;
import com.sysazo.knight.order.act.RejectOrderAct;
import com.sysazo.knight.order.act.ReserveOrderAct;
import com.sysazo.knight.order.act.RewardOrderAct;
import com.sysazo.knight.order.act.SellerOrderListAct;
import com.sysazo.knight.order.adpater.OrderNewsAdapter;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.OrderNewsData;
import com.sysazo.knight.order.data.PlaceOrderData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AppBackend;
import stubserver.AppOrders;
import stubserver.im.ImAuth;
import stubserver.pay.PayServer;

/**
 * Booking, paying and working through an order with two users, a buyer and a seller,
 * against the stand-in backend and payment server. Screens a screen starts are built from the
 * intent it started (Robolectric only records it); results go back through receiveResult.
 */
@RunWith(AppTestRunner.class)
public class OrderTest {
    /**
     * These are mobiles of users the backend already has; the seller must own at least one skill,
     * since setUp takes the first.
     */
    private static final String BUYER = "13800000008", SELLER = "13800000002";
    private AppBackend backend;
    private PayServer pay;
    private Application app;
    private AppBackend.Skill skill;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** The intent of the screen opened last through next(). */
    private Intent lastIntent;

    @Before
    public void setUp() {
        backend = LoginTest.servers();
        pay = PayServer.instance();
        app = RuntimeEnvironment.getApplication();
        // The seller's first skill is the one every order in these tests books.
        skill = backend.skillsOf(backend.userByMobile(SELLER).userId).get(0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        KNUserManager.getInstance(app).logoutComplete();
        pay.reset();
    }

    /** Switches the session to this user: the one logged in logs out (the IM leaves), this one logs in. */
    private void as(String mobile) throws Exception {
        KNUserManager session = KNUserManager.getInstance(app);
        // Someone is logged out only if logged in, and the IM must show them offline before the
        // next user logs in, so the two IM sessions never overlap.
        if (session.isLogin()) {
            String uid = session.getUserId();
            session.logoutComplete();
            await(() -> !ImAuth.server().isOnline(uid));
        }
        LoginTest.logIn(app, backend, mobile);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            // Each of at most 500 rounds moves the looper clock forward 50 ms, so toasts,
            // countdowns and other delayed posts run, unlike LoginTest's plain idle().
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private <T extends Activity> T open(Class<T> screen, String orderId) {
        // The screen gets the order through its "orderId" extra.
        return open(screen, new Intent(app, screen).putExtra("orderId", orderId));
    }

    /** Opens the screen of this type that the code started last. */
    private <T extends Activity> T next(Class<T> screen) throws Exception {
        await(() -> {
            // Each round removes one started intent from Robolectric's queue, discarding those for
            // other screens and those without a component.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) {
                lastIntent = started;
            }
            // Only an intent for the requested screen class ends the wait; a matching intent is
            // kept in lastIntent and used to build the screen.
            return lastIntent != null && lastIntent.getComponent().getClassName().equals(screen.getName());
        });
        return open(screen, lastIntent);
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    private void result(Activity caller, Intent request, Activity done) throws Exception {
        await(done::isFinishing);
        // The done screen's own result code and data are passed to the caller, as the system would
        // after startActivityForResult.
        shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity act, int id) {
        // Searching the decor view finds ids anywhere in the window.
        return text(act.getWindow().getDecorView(), id);
    }

    private static void click(Activity act, int id) {
        act.findViewById(id).performClick();
    }

    private static String toast() {
        // A toast must already have been shown, because the latest toast is read without a null
        // check.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Row i of a screen's order list, as its adapter draws it (null while the list has no such row). */
    private static View row(Activity act, int i) {
        ListAdapter adapter = ((KNListView) act.findViewById(R.id.list)).getRefreshableView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // Pull-to-refresh lists wrap their adapter with header views; unwrapping it makes
            // index i count data rows only.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter == null || adapter.getCount() <= i) {
            return null;
        }
        // getView is called with no view to reuse, so each call builds a fresh row bound to the
        // adapter's current data; clicks on it reach the same listeners.
        return adapter.getView(i, null, ((KNListView) act.findViewById(R.id.list)).getRefreshableView());
    }

    /** Waits until row 0 of the list shows this status text; returns the row. */
    private static View rowWithStatus(Activity act, String status) throws Exception {
        await(() -> row(act, 0) != null && text(row(act, 0), R.id.tv_status).equals(status));
        return row(act, 0);
    }

    /** The buyer (logged in) books the skill through the app's order API; returns the order. */
    private AppOrders.Order place() throws Exception {
        PlaceOrderData[] placed = new PlaceOrderData[1];
        // The order is placed for the buyer's mobile at a fixed future time and area; the callback
        // throws AssertionError if the API reports a failure.
        MyOrderApi.doOrder(skill.skillId, BUYER, "2030-01-02 10:00", "西湖区", "", new UICallback<PlaceOrderData>() {
            @Override
            public void onSuccess(PlaceOrderData data) {
                placed[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> placed[0] != null);
        // The backend's own order object is returned, so tests can read its state and set it
        // directly.
        return backend.order(placed[0].getOrderId());
    }

    private AppOrders.Order placePaid() throws Exception {
        AppOrders.Order order = place();
        // markPaid must succeed for the order's payment id before the seller sees the order as
        // paid.
        assertTrue(pay.markPaid(order.payId));
        return order;
    }

    private MGCashierDeskAct desk() throws Exception {
        MGCashierDeskAct desk = next(MGCashierDeskAct.class);
        // The desk builds its pay options only after loading them, so the wait holds until at
        // least one is added.
        await(() -> ((LinearLayout) desk.findViewById(R.id.pay_item_container)).getChildCount() > 0);
        return desk;
    }

    /** Picks the desk's wallet option and pays. */
    private static void payByWallet(MGCashierDeskAct desk) {
        LinearLayout options = desk.findViewById(R.id.pay_item_container);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            // The option whose title matches the wallet label is clicked; rows without a title
            // view are skipped.
            if (option.findViewById(R.id.item_title) != null && text(option, R.id.item_title).equals("钱包支付")) {
                option.performClick();
            }
        }
        click(desk, R.id.cashier_pay_button);
    }

    @Test
    public void bookingLeftUnpaidWaitsForPayWithPayAndCancel() throws Exception {
        as(BUYER);
        ReserveOrderAct reserve = open(ReserveOrderAct.class,
                new Intent(app, ReserveOrderAct.class).putExtra("reserve_skill_id", skill.skillId));
        // The skill's title appears only after the screen has loaded the skill from the backend.
        await(() -> text(reserve, R.id.serv_title).equals("私人健身指导"));
        ((TextView) reserve.findViewById(R.id.phone_et)).setText(BUYER);

        // No time chosen yet: a tip, no order.
        click(reserve, R.id.reserve_btn);
        assertEquals(reserve.getString(R.string.reserve_tiem_tip), toast());
        click(reserve, R.id.time_btn);
        // Idling lets the time dialog be shown before it is read; accepting its default gives a
        // time in yyyy-MM-dd HH:mm form.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String time = text(reserve, R.id.time_btn);
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // "50001" is the id the backend is expected to give the first order, and it must not exist
        // before booking.
        assertNull(backend.order("50001"));

        click(reserve, R.id.reserve_btn);
        MGCashierDeskAct desk = desk();
        AppOrders.Order order = backend.order("50001");
        // The cashier is opened for the new order's payId.
        assertEquals(order.payId, lastIntent.getStringExtra("payId"));
        assertEquals(time, order.date);

        // The wallet answers "not paid": the booking still opens the order's detail.
        payByWallet(desk);
        OrderDetailAct detail = next(OrderDetailAct.class);
        assertEquals(reserve.getString(R.string.pay_fail_tip), toast());
        // The booking screen finishes once the order's detail screen is opened.
        assertTrue(reserve.isFinishing());
        await(() -> detail.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.pay_money), text(detail, R.id.btn_bottom));
        assertEquals(detail.getString(R.string.cancel_bill), text(detail, R.id.btn_info));
        assertEquals(detail.getString(R.string.wait_for_pay), text(detail, R.id.tv_status0));
        assertEquals("未接单", text(detail, R.id.tv_status1));
        assertEquals(AppOrders.State.UNPAID, order.state);
        assertFalse(backend.payment(order.payId).paid);

        // Pay from the detail opens the cashier for the same payId.
        click(detail, R.id.btn_bottom);
        desk();
        // lastIntent now holds the second cashier intent, which must carry the same payId.
        assertEquals(order.payId, lastIntent.getStringExtra("payId"));
    }

    @Test
    public void paidOrderIsAcceptedFinishedAndRatedBothWays() throws Exception {
        as(BUYER);
        AppOrders.Order order = placePaid();

        // The seller sees it as new, opens it and accepts: the detail then says accepted, no buttons.
        as(SELLER);
        SellerOrderListAct sellerList = open(SellerOrderListAct.class, new Intent());
        // New paid orders show as waiting-to-accept at the top of the seller's list, with Accept
        // on the green button.
        View row = rowWithStatus(sellerList, "待接单");
        assertEquals(sellerList.getString(R.string.accept_bill), text(row, R.id.btn_green));
        row.findViewById(R.id.rl_center).performClick();
        OrderDetailAct sellerDetail = next(OrderDetailAct.class);
        // The detail's button text appears only after the order has loaded.
        await(() -> text(sellerDetail, R.id.btn_bottom).equals(sellerDetail.getString(R.string.accept_bill)));
        click(sellerDetail, R.id.btn_bottom);
        await(() -> text(sellerDetail, R.id.tv_info).equals(sellerDetail.getString(R.string.accepted)));
        assertEquals(AppOrders.State.ACCEPTED, order.state);
        assertEquals(View.GONE, sellerDetail.findViewById(R.id.rl_bottom).getVisibility());

        // The buyer confirms it done from the list, then rates the seller.
        as(BUYER);
        BuyerOrderListAct buyerList = open(BuyerOrderListAct.class, new Intent());
        rowWithStatus(buyerList, "商家已接单，待服务").findViewById(R.id.btn_green).performClick();
        // Confirming completion takes the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        row = rowWithStatus(buyerList, "服务已完成");
        assertEquals(AppOrders.State.DONE, order.state);
        // A finished order offers a reward on the outlined button, while the green one opens the
        // rating.
        assertEquals(buyerList.getString(R.string.reward), text(row, R.id.btn_stroke_green));
        row.findViewById(R.id.btn_green).performClick();
        RateSellerAct rate = next(RateSellerAct.class);
        // The rating screen's intent is kept before the next call to next() replaces lastIntent.
        Intent rateRequest = lastIntent;
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4);
        ((TextView) rate.findViewById(R.id.et_comment)).setText("很专业");
        click(rate, R.id.btn_right);
        result(buyerList, rateRequest, rate);
        row = rowWithStatus(buyerList, "已完成");
        assertEquals(View.GONE, row.findViewById(R.id.ll_btn).getVisibility());
        // The rating bar value of 4 becomes the backend order's buyerScore.
        assertEquals(4, order.buyerScore);

        // The seller rates the buyer with tags from the server, from the detail, which reloads.
        as(SELLER);
        OrderDetailAct detail = open(OrderDetailAct.class, order.orderId);
        await(() -> text(detail, R.id.btn_bottom).equals(detail.getString(R.string.go_to_comment)));
        click(detail, R.id.btn_bottom);
        RateCustomerAct rateBuyer = next(RateCustomerAct.class);
        Intent rateBuyerRequest = lastIntent;
        GridView tags = rateBuyer.findViewById(R.id.tag_grid);
        // The six tags come from the server, so the wait holds until the grid has loaded them.
        await(() -> tags.getAdapter().getCount() == 6);
        // Tag 2 is tapped twice and turns off again, so only tags 0 and 3 are selected and sent.
        for (int i : new int[] {0, 2, 3, 2}) {
            tags.getAdapter().getView(i, null, tags).findViewById(R.id.tag_text).performClick();
        }
        assertTrue(tags.getAdapter().getView(0, null, tags).findViewById(R.id.tag_text).isSelected());
        assertFalse(tags.getAdapter().getView(2, null, tags).findViewById(R.id.tag_text).isSelected());
        click(rateBuyer, R.id.btn_right);
        result(detail, rateBuyerRequest, rateBuyer);
        await(() -> detail.findViewById(R.id.order_detail_seller_comment).getVisibility() == View.VISIBLE);
        assertEquals("准时守约、爽快", text(detail, R.id.tv_seller_comment));
        assertEquals(detail.getString(R.string.bill_finish), text(detail, R.id.tv_info));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(Arrays.asList("准时守约", "爽快"), order.sellerTags);

        SellerOrderListAct done = open(SellerOrderListAct.class, new Intent());
        // Once both sides have rated, the seller's row shows no action buttons.
        assertEquals(View.GONE, rowWithStatus(done, "已完成").findViewById(R.id.ll_btn).getVisibility());
    }

    @Test
    public void rejectAndCancelNeedAReason() throws Exception {
        as(BUYER);
        AppOrders.Order paid = placePaid();
        // The paid order is placed first and the unpaid one later; the seller's list shows the
        // paid order at row 1.
        AppOrders.Order unpaid = place();

        // The seller rejects the paid one from the list; "other" left empty sends nothing.
        as(SELLER);
        SellerOrderListAct list = open(SellerOrderListAct.class, new Intent());
        await(() -> row(list, 1) != null);
        row(list, 1).findViewById(R.id.btn_stroke_green).performClick();
        RejectOrderAct reject = next(RejectOrderAct.class);
        Intent rejectRequest = lastIntent;
        RadioGroup reasons = reject.findViewById(R.id.radioGroup);
        // "Other" with nothing typed must be refused with the enter-reason tip.
        reasons.check(R.id.radio_other);
        click(reject, R.id.btn_right);
        assertEquals(reject.getString(R.string.please_enter_reason), toast());
        // Half a second of looper time passes, so any delayed finish would already have run before
        // the check that the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(reject.isFinishing());
        assertEquals(AppOrders.State.PAID, paid.state);
        reasons.check(R.id.radio_reason1);
        click(reject, R.id.btn_right);
        result(list, rejectRequest, reject);
        assertEquals(AppOrders.State.REJECTED, paid.state);
        // The backend stores the text of the first preset reason.
        assertEquals("超出服务范围", paid.rejectReason);
        await(() -> row(list, 1) != null && text(row(list, 1), R.id.tv_status).equals("已拒绝"));

        // The buyer cancels the unpaid one from its detail with a reason typed under "other".
        as(BUYER);
        OrderDetailAct detail = open(OrderDetailAct.class, unpaid.orderId);
        await(() -> text(detail, R.id.btn_info).equals(detail.getString(R.string.cancel_bill)));
        click(detail, R.id.btn_info);
        CancelOrderAct cancel = next(CancelOrderAct.class);
        Intent cancelRequest = lastIntent;
        ((RadioGroup) cancel.findViewById(R.id.radioGroup)).check(R.id.radio_other);
        ((TextView) cancel.findViewById(R.id.et_other)).setText("改天再约");
        click(cancel, R.id.btn_right);
        result(detail, cancelRequest, cancel);
        assertEquals(AppOrders.State.CLOSED, unpaid.state);
        assertEquals("改天再约", unpaid.cancelReason);
        await(() -> text(detail, R.id.tv_info).equals(detail.getString(R.string.bill_close)));
    }

    @Test
    public void sellerAnswersTheBuyersCancelRequestOfAnAcceptedOrder() throws Exception {
        as(BUYER);
        AppOrders.Order agreed = placePaid(), refused = placePaid();
        // States are set on the backend objects directly: an accepted order that the buyer asks to
        // cancel, and one whose cancel request is already pending.
        agreed.state = AppOrders.State.ACCEPTED;
        refused.state = AppOrders.State.CANCEL_ASKED;
        OrderDetailAct detail = open(OrderDetailAct.class, agreed.orderId);
        await(() -> text(detail, R.id.btn_info).equals(detail.getString(R.string.cancel_bill)));
        click(detail, R.id.btn_info);
        CancelOrderAct cancel = next(CancelOrderAct.class);
        Intent cancelRequest = lastIntent;
        // Submitting without choosing a reason sends the screen's default reason, which the
        // backend then stores.
        click(cancel, R.id.btn_right);
        result(detail, cancelRequest, cancel);
        assertEquals(AppOrders.State.CANCEL_ASKED, agreed.state);
        assertEquals("不想约了", agreed.cancelReason);

        as(SELLER);
        SellerOrderListAct list = open(SellerOrderListAct.class, new Intent());
        // The pending request, placed later, is at row 0; the outlined button refuses it.
        View row = rowWithStatus(list, "买家申请取消");
        assertEquals(list.getString(R.string.not_agree), text(row, R.id.btn_stroke_green));
        row.findViewById(R.id.btn_stroke_green).performClick();
        await(() -> refused.state == AppOrders.State.CANCEL_REFUSED);
        await(() -> row(list, 1) != null && text(row(list, 1), R.id.tv_status).equals("买家申请取消"));
        // Row 1 is the order whose cancel the buyer asked for just now, and the green button
        // agrees to it.
        row(list, 1).findViewById(R.id.btn_green).performClick();
        await(() -> agreed.state == AppOrders.State.CANCEL_AGREED);
        rowWithStatus(list, "已拒绝取消");
    }

    @Test
    public void rewardNeedsAnAmountAndIsPaidThroughTheCashier() throws Exception {
        as(BUYER);
        AppOrders.Order order = placePaid();
        // The order is forced to DONE so the detail offers a reward.
        order.state = AppOrders.State.DONE;
        OrderDetailAct detail = open(OrderDetailAct.class, order.orderId);
        await(() -> text(detail, R.id.btn_info).equals(detail.getString(R.string.reward)));
        click(detail, R.id.btn_info);
        RewardOrderAct reward = next(RewardOrderAct.class);
        Intent rewardRequest = lastIntent;

        // Submitting without an amount shows the tip and creates no reward payment.
        click(reward, R.id.btn_right);
        assertEquals(reward.getString(R.string.please_enter_money), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(order.rewardPayId);

        ((TextView) reward.findViewById(R.id.et_money)).setText("20");
        click(reward, R.id.btn_right);
        MGCashierDeskAct desk = desk();
        assertEquals(order.rewardPayId, lastIntent.getStringExtra("payId"));
        // Sets the status the pay SDK reports for the next payment.
        com.alipay.android.app.pay.PayTask.setNextResultStatus("9000");
        payByWallet(desk);
        // The wallet says paid; the payment server learns it (markPaid), the app's server from it.
        await(reward::isFinishing);
        // The payment server is marked paid by hand, so the app's server can then show the reward.
        pay.markPaid(order.rewardPayId);
        result(detail, rewardRequest, reward);
        await(() -> detail.findViewById(R.id.ll_reward).getVisibility() == View.VISIBLE);
        // The reward shows the amount with a currency sign and a reason the server supplies.
        assertEquals("¥20", text(detail, R.id.tv_reward_price));
        assertEquals("服务很棒", text(detail, R.id.tv_reward_reason));
    }

    @Test
    public void noticesOpenFromAPushLinkAndOpenTheirOrder() throws Exception {
        as(BUYER);
        AppOrders.Order order = placePaid();
        as(SELLER);
        String link = "kksh://ordernews";
        // The push link wraps the inner link and an id; the main screen starts the inner link.
        open(KNMainAct.class, new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://push?url=" + Uri.encode(link) + "&id=9")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(link, started.getDataString());
        assertEquals(OrderNewsAct.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        OrderNewsAct news = open(OrderNewsAct.class, started);
        await(() -> row(news, 0) != null);
        View row = row(news, 0);
        assertEquals("新订单：私人健身指导", text(row, R.id.new_static));
        // An unread notice shows its indicator; opening the order hides it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.indicator).getVisibility());
        row.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
        // The row opens the order detail for the order whose notice it shows.
        assertEquals(order.orderId, detail.getStringExtra("orderId"));
        assertEquals(View.INVISIBLE, row(news, 0).findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void aReusedNoticeRowShowsNoTitleOrMessageOfTheRowBefore() {
        Gson gson = new Gson();
        OrderNewsAdapter adapter = new OrderNewsAdapter(app, new ArrayList<>(Arrays.asList(
                gson.fromJson("{\"title\":\"新订单\",\"msg\":\"请尽快接单\"}", OrderNewsData.OrderNewsItem.class),
                gson.fromJson("{}", OrderNewsData.OrderNewsItem.class))));
        View row = adapter.getView(0, null, null);
        // The adapter reuses the view it is given, which is why leftover text from row 0 would
        // still show without a reset.
        assertEquals(row, adapter.getView(1, row, null));
        assertEquals("", text(row, R.id.new_static));
        assertEquals("", text(row, R.id.order_status));
    }
}
