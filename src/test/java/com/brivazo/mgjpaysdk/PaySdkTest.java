/*
 * Drives the pay SDK end to end under Robolectric. Each test books an order through the stub app
 * backend to get a payId and opens the cashier desk from a plain caller activity. It then walks
 * the flow's screens by catching each started intent and building that activity from it. Whatever
 * the listener reports collects in results, which result() waits on and expects to hold exactly
 * one entry. Most waiting goes through until(), which idles the main looper in steps so replies
 * and posted work land. tearDown destroys the screens that open() built and resets both stub
 * servers, so no state carries into the next test.
 */
package com.brivazo.mgjpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpaysdk.data.keeper.UpDataKeeper;
import com.brivazo.mgjpaysdk.data.model.PayType;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.mgjpaysdk.instance.SDKInstance;
import com.brivazo.mgjpaysdk.ui.act.flow.MGCashierDeskAct;
import com.brivazo.mgjpaysdk.ui.act.flow.newup.MGUnionPayCaptchaAct;
import com.brivazo.mgjpaysdk.ui.act.flow.newup.MGUnionPayCardListAct;
import com.brivazo.mgjpaysdk.ui.act.flow.shortcut.MGBankcardCaptchaAct;
import com.brivazo.mgjpaysdk.ui.act.flow.shortcut.MGBankcardCheckAct;
import com.brivazo.mgjpaysdk.ui.act.flow.shortcut.MGBankcardInfoAct;
import com.brivazo.mgjpaysdk.ui.act.flow.shortcut.MGBankcardNumberAct;
import com.brivazo.mgjpaysdk.ui.act.pwd.MGSafePWAct;
import com.brivazo.mgjpaysdk.ui.act.pwd.MGSettingPasswordAct;
import com.sysazo.knight.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.login.LoginTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppBackend;
import stubserver.pay.PayServer;

/**
 * The pay SDK's jobs (gaps/pay.md §1) as the app starts them: SDKInstance.gotoCashierDesk for an
 * order's payId, the desk listing the payment server's options, each flow's screens, and the
 * result the caller's OnPayListener gets. Servers run in-process (stubserver).
 */
@RunWith(AppTestRunner.class)
public class PaySdkTest {
    /**
     * PHONE is the buyer's login and the number on the order; CARD_PHONE is the bound card's
     * number, and the pay server's SMS codes are read back by it through lastSms.
     */
    static final String PHONE = "13800000001", CARD_PHONE = "13700000000", ID_NO = "330106199001011234";
    /** Card numbers that pass the Luhn check: a debit card of one bank, a credit card. */
    static final String DEBIT = "6222020200112230", CREDIT = "4111111111111111";
    /**
     * Ids of the ten password-pad keys. typePassword scans all of them for every digit, because
     * the pad shuffles which key carries which digit.
     */
    static final int[] KEYS = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9};

    /**
     * Shape of the place-order reply that BaseApi parses; place() reads only result.payId.
     */
    public static class Placed extends MGBaseData {
        public Result result;

        public static class Result {
            public String orderId, payId;
        }
    }

    private Application app;
    private AppBackend backend;
    private PayServer pay;
    private AppBackend.User buyer;
    /**
     * Set once in setUp and shared by every flow. It is passed to the desk and checked through
     * markPaid and backend.payment.
     */
    private String payId;
    /**
     * Plain activity used as the context that starts the desk, so the desk is the first screen the
     * SDK opens.
     */
    private Activity caller;
    /**
     * Each PaymentResult the desk's listener reports, in order. Tests that pay twice clear it
     * between runs.
     */
    private final List<PaymentResult> results = new ArrayList<>();
    /**
     * Every controller built by open(), kept so that tearDown can take down screens that are still
     * alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** The intent of the screen opened last. */
    private Intent lastIntent;

    @Before
    public void setUp() {
        // Both servers are fetched here and reset in tearDown, so users, cards and passwords set
        // by one test never reach the next.
        backend = LoginTest.servers();
        pay = PayServer.instance();
        app = RuntimeEnvironment.getApplication();
        // Preferences and BaseApi get the application context before any request, so this must run
        // before place().
        MGPreferenceManager.instance().init(app);
        BaseApi.setAppContext(app);
        BaseApi.getInstance().setApp("kn", "YOUR_APP_SECRET", "网络异常", "服务器返回错误");
        // The seller offers a skill priced 88, which the desk later shows as ¥88.00 and which the
        // first option lists as 88.00.
        AppBackend.User seller = backend.addUser("13900000009", "师傅", 1, 19800101, 30.0, 120.0, "杭州");
        AppBackend.Skill skill = backend.addSkill(seller.userId, "上门修电脑", 1, 88, "次", "", "");
        // signIn hands back the buyer with the sign that both BaseApi and the SDK's UserInfo are
        // given.
        buyer = backend.signIn(backend.addUser(PHONE, "买家", 2, 19900101, 30.0, 120.0, "杭州").userId);
        // What the app does after a login.
        BaseApi.getInstance().setUserInfo(true, buyer.userId, buyer.sign);
        // The order is booked only after the buyer is set in BaseApi. Its payId is what every test
        // pays.
        payId = place(skill.skillId);
        // setup() takes the caller through create, start and resume, so it can start the desk.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Screens a flow has already destroyed are skipped. The rest go through pause, stop and
        // destroy before the servers are reset.
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        pay.reset();
        backend.reset();
    }

    /** Books the skill through the app backend, as the order screen does; returns the payId. */
    private String place(String skillId) {
        Map<String, String> params = new HashMap<>();
        params.put("skillId", skillId);
        params.put("mobile", PHONE);
        params.put("date", "2030-01-01 10:00");
        // A one-element array lets the anonymous callback hand the reply back to this method.
        final Placed[] placed = new Placed[1];
        BaseApi.getInstance().post("http://www.shop.example/app/order/v1/order/placeorderpush", params, Placed.class, false,
                new UICallback<Placed>() {
                    @Override
                    public void onSuccess(Placed data) {
                        placed[0] = data;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed booking aborts the test at once instead of leaving until() to
                        // time out.
                        throw new AssertionError(code + " " + msg);
                    }
                });
        // The reply comes asynchronously, so the looper is pumped until onSuccess has stored it.
        until(() -> placed[0] != null);
        return placed[0].result.payId;
    }

    /** Runs the main looper (its clock moving on) until done, at most about 15 s. */
    private void until(BooleanSupplier done) {
        // done is checked before each round, so a condition that already holds returns without
        // idling.
        for (int i = 0; !done.getAsBoolean(); i++) {
            // 1500 rounds, each with a 10 ms real sleep, come to about 15 s of wall time. Over
            // them the looper clock moves 1500 × 100 ms = 150 s.
            assertTrue("timed out", i < 1500);
            // idleFor moves the simulated clock, so delayed posts such as timers and countdowns
            // fire as well as immediate work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep lets work off the main thread make progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the screen of that type that the code asked for last. */
    private <T extends Activity> T open(Class<T> type) {
        final Intent[] started = new Intent[1];
        until(() -> {
            // Each call pops one started intent. Intents for other screens are dropped, and the
            // wait ends at the first intent that names this class.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        // Kept so that setPassword and the tests can hand a screen's result back against the
        // request that opened it.
        lastIntent = started[0];
        // Building from the captured intent gives the screen its extras; setup() then brings it to
        // the resumed state.
        ActivityController<T> c = Robolectric.buildActivity(type, started[0]).setup();
        opened.add(c);
        return c.get();
    }

    private MGCashierDeskAct openDesk() {
        UserInfo user = new UserInfo(buyer.userId, buyer.sign, true, () -> { });
        // Every result the listener receives is appended to results, which is where result() reads
        // it.
        SDKInstance.gotoCashierDesk(caller, payId, 0, PayType.Other, "sysazo", (ctx, result) -> results.add(result), user);
        MGCashierDeskAct desk = open(MGCashierDeskAct.class);
        // The options come from the pay server, so the desk counts as ready only once its
        // container has children.
        until(() -> ((LinearLayout) desk.findViewById(R.id.pay_item_container)).getChildCount() > 0);
        return desk;
    }

    /** The desk's option rows (title, shown or folded away). */
    private List<View> options(Activity desk) {
        List<View> rows = new ArrayList<>();
        LinearLayout container = desk.findViewById(R.id.pay_item_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Children without an item_title, such as the toggle that unfolds more options, are
            // left out.
            if (container.getChildAt(i).findViewById(R.id.item_title) != null) {
                rows.add(container.getChildAt(i));
            }
        }
        return rows;
    }

    /** The desk's option with this title. */
    private View option(Activity desk, String title) {
        for (View row : options(desk)) {
            if (text(row, R.id.item_title).equals(title)) {
                return row;
            }
        }
        // Fails with the missing title instead of returning null.
        throw new AssertionError("no option " + title);
    }

    /** Picks an option and pays. */
    private void payWith(Activity desk, String title) {
        // The click selects the row, and the pay button then acts on whichever row is selected.
        option(desk, title).performClick();
        desk.findViewById(R.id.cashier_pay_button).performClick();
    }

    /** Taps digits on the password pad (its keys are shuffled; each carries its digit as tag). */
    private static void typePassword(Activity pad, String digits) {
        for (char ch : digits.toCharArray()) {
            for (int id : KEYS) {
                View key = pad.findViewById(id);
                // Key tags are Integers, so the digit is turned into one first: '5' - '0' gives 5.
                // Only the key tagged with that digit is clicked.
                if (Integer.valueOf(ch - '0').equals(key.getTag())) {
                    key.performClick();
                }
            }
        }
    }

    /** Sets the pay password on the set-password pad (twice) and hands its result to the screen that asked. */
    private void setPassword(Activity asker, String password) {
        MGSettingPasswordAct pad = open(MGSettingPasswordAct.class);
        // The request is captured before typing, because any later open() replaces lastIntent.
        Intent request = lastIntent;
        typePassword(pad, password);
        // The pad asks for the password a second time, and a matching second entry finishes it.
        typePassword(pad, password);
        until(pad::isFinishing);
        // Robolectric does not route results between separately built activities, so the pad's
        // code and data are delivered to the asker by hand.
        shadowOf(asker).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // The text is read from the latest toast's view, which is cast to a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private PaymentResult result() {
        until(() -> !results.isEmpty());
        // Exactly one result per payment is expected, so a duplicate report fails here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void deskShowsTheServersOptionsAndPriceAndBackCancels() {
        MGCashierDeskAct desk = openDesk();

        assertEquals("¥88.00", ((TextView) desk.findViewById(R.id.cashier_bill_price)).getText().toString());
        List<View> rows = options(desk);
        // Six rows in all, counting the web-pay row that is folded away.
        assertEquals(6, rows.size());
        assertEquals("银行卡快捷支付 88.00", text(rows.get(0), R.id.item_title));
        // The desk preselects the first option.
        assertTrue(rows.get(0).findViewById(R.id.item_checkbox).isSelected());
        assertEquals("微信支付", text(rows.get(3), R.id.item_title));
        // The web pay option is folded away behind "more".
        assertEquals(View.GONE, rows.get(5).getVisibility());

        // The title bar's back (Robolectric's Activity.onBackPressed skips the desk's finish()).
        desk.findViewById(R.id.title_left_btn).performClick();

        // Backing out finishes the desk and still reports a result, CANCEL.
        assertTrue(desk.isFinishing());
        PaymentResult result = result();
        assertEquals(ResultStatus.CANCEL, result.resultStatus);
        // The full name is needed because the PayType imported from data.model is the one the desk
        // request takes. Results carry the data.sys PayType instead.
        assertEquals(com.brivazo.mgjpaysdk.data.sys.PayType.other, result.payType);
    }

    /** Bound card: password, SMS code, pay; returns the captcha screen. */
    private MGBankcardCaptchaAct payWithSavedCard(boolean paid) {
        MGCashierDeskAct desk = openDesk();
        // With a card bound, that card's row is the preselected one.
        assertTrue(option(desk, "工商银行").findViewById(R.id.item_checkbox).isSelected());
        desk.findViewById(R.id.cashier_pay_button).performClick();
        MGSafePWAct pad = open(MGSafePWAct.class);
        // The unpaid run also tries a wrong password: the error layout appears, the pad stays
        // open, and retry lets the right one be typed.
        if (!paid) {
            typePassword(pad, "111111");
            until(() -> pad.findViewById(R.id.layout_1).getVisibility() == View.VISIBLE);
            assertEquals("支付密码错误", ((TextView) pad.findViewById(R.id.tv_message)).getText().toString());
            assertFalse(pad.isFinishing());
            pad.findViewById(R.id.btn_retry).performClick();
        }
        typePassword(pad, "135790");
        MGBankcardCaptchaAct captcha = open(MGBankcardCaptchaAct.class);
        until(() -> captcha.findViewById(R.id.sms_input_ly).getVisibility() == View.VISIBLE);
        // The stub pay server keeps the last code it sent to each phone.
        String code = pay.lastSms(CARD_PHONE);
        EditText codeEt = captcha.findViewById(R.id.captcha_et);
        if (paid) {
            // A wrong code leaves the screen open with the field cleared.
            codeEt.setText(code.equals("000000") ? "111111" : "000000");
            captcha.findViewById(R.id.btn_next).performClick();
            until(() -> codeEt.getText().length() == 0);
            assertTrue(results.isEmpty());
            // The order is marked paid only after the wrong attempt, so the success comes from the
            // right code.
            pay.markPaid(payId);
            codeEt.setText(code);
        } else {
            // The bank's SMS arrives: the code is filled in from it.
            byte[] submit = SmsMessage.getSubmitPdu(null, CARD_PHONE, "您的验证码是" + code + "，5分钟内有效", false).encodedMessage;
            // A received PDU starts with the service-centre length byte. The extra leading 0 says
            // there is none, and the submit PDU follows it.
            byte[] pdu = new byte[submit.length + 1];
            System.arraycopy(submit, 0, pdu, 1, submit.length);
            // Mimics the system SMS broadcast with its "pdus" extra, so the captcha screen's
            // receiver fills in the code.
            app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}));
            until(() -> codeEt.getText().toString().equals(code));
        }
        captcha.findViewById(R.id.btn_next).performClick();
        // Waits for the single result; the desk is finished by the time it arrives.
        result();
        assertTrue(desk.isFinishing());
        return captcha;
    }

    @Test
    public void savedCardIsUnknownWhileUnpaidAndSucceedsOncePaid() {
        pay.setPassword(buyer.userId, "135790");
        // The bound card's phone is CARD_PHONE, so that is where the captcha code goes.
        pay.bindCard(buyer.userId, DEBIT, "张三", ID_NO, CARD_PHONE);

        MGBankcardCaptchaAct captcha = payWithSavedCard(false);
        // The code is accepted, but with the order still unpaid the outcome is UNKNOW, not
        // SUCCESS.
        assertEquals(ResultStatus.UNKNOW, results.get(0).resultStatus);
        assertEquals(com.brivazo.mgjpaysdk.data.sys.PayType.shortcut, results.get(0).payType);
        assertTrue(captcha.isFinishing());
        assertFalse(backend.payment(payId).paid);

        // The second run reuses the same payId from setUp, now paying for real.
        results.clear();
        payWithSavedCard(true);
        assertEquals(ResultStatus.SUCCESS, results.get(0).resultStatus);
        assertTrue(backend.payment(payId).paid);
    }

    @Test
    public void newCardNeedsACardNumberOfCardLengthAndSetsThePasswordOnTheWay() {
        MGCashierDeskAct desk = openDesk();
        desk.findViewById(R.id.cashier_pay_button).performClick();
        MGBankcardNumberAct number = open(MGBankcardNumberAct.class);
        EditText numberEt = number.findViewById(R.id.et_bankcard_number);
        Button next = number.findViewById(R.id.btn_next);
        // Fifteen digits keep next disabled; all sixteen enable it.
        numberEt.setText(DEBIT.substring(0, 15));
        assertFalse(next.isEnabled());
        numberEt.setText(DEBIT);
        // The field groups the number in fours as it is typed.
        assertEquals("6222 0202 0011 2230", numberEt.getText().toString());
        assertTrue(next.isEnabled());
        next.performClick();

        MGBankcardInfoAct info = open(MGBankcardInfoAct.class);
        // The card's bank and type are read from the number.
        assertEquals("工商银行储蓄卡", ((TextView) info.findViewById(R.id.tv_bank_card_name)).getText().toString());
        ((EditText) info.findViewById(R.id.et_owner_name)).setText("张三");
        ((EditText) info.findViewById(R.id.et_owner_id)).setText(ID_NO);
        ((EditText) info.findViewById(R.id.et_bind_phone)).setText(CARD_PHONE);
        info.findViewById(R.id.btn_next).performClick();

        // No pay password yet: it is set here; two different entries are refused.
        MGSettingPasswordAct pad = open(MGSettingPasswordAct.class);
        Intent request = lastIntent;
        typePassword(pad, "135790");
        typePassword(pad, "246800");
        // A mismatch shows the not-same message, and nothing is stored on the pay server.
        assertEquals(pad.getString(R.string.pay_password_not_same), ((TextView) pad.findViewById(R.id.tv_des)).getText().toString());
        assertFalse(pay.hasPassword(buyer.userId));
        // Typing the first password again finishes the pad, so the first entry is kept across the
        // mismatch.
        typePassword(pad, "135790");
        until(pad::isFinishing);
        assertTrue(pay.hasPassword(buyer.userId));
        shadowOf(info).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());

        MGBankcardCaptchaAct captcha = open(MGBankcardCaptchaAct.class);
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.sms_input_ly).getVisibility());
        // The order is marked paid before the code goes in, so the result is SUCCESS.
        pay.markPaid(payId);
        ((EditText) captcha.findViewById(R.id.captcha_et)).setText(pay.lastSms(CARD_PHONE));
        captcha.findViewById(R.id.btn_next).performClick();

        assertEquals(ResultStatus.SUCCESS, result().resultStatus);
        assertTrue(desk.isFinishing());
        // Finishing the new-card flow also bound the card to the buyer.
        List<PayServer.Card> cards = pay.cards(buyer.userId);
        assertEquals(1, cards.size());
        assertEquals(DEBIT, cards.get(0).cardNo);
    }

    @Test
    public void balanceWithoutPasswordChecksIdentitySetsPasswordAndFailsUnpaid() {
        pay.bindCard(buyer.userId, DEBIT, "张三", ID_NO, CARD_PHONE);
        MGCashierDeskAct desk = openDesk();
        payWith(desk, "余额支付");

        MGBankcardCheckAct check = open(MGBankcardCheckAct.class);
        EditText name = check.findViewById(R.id.et_name);
        EditText birthday = check.findViewById(R.id.et_bday_id);
        View next = check.findViewById(R.id.btn_next);
        birthday.setText("19900101");
        // With an empty name the check shows the general error toast.
        next.performClick();
        assertEquals(check.getString(R.string.check_bankcard_error), toast());
        name.setText("张三");
        birthday.setText("1990011");
        // A seven-digit birthday gets its own birthday error.
        next.performClick();
        assertEquals(check.getString(R.string.check_bankcard_error_bday), toast());
        birthday.setText("19900101");
        next.performClick();

        // Identity passes, and then the missing pay password is set and handed back to the check
        // screen.
        setPassword(check, "135790");
        assertTrue(check.isFinishing());
        PaymentResult result = result();
        // The order was never marked paid, so the balance payment reports FAIL.
        assertEquals(ResultStatus.FAIL, result.resultStatus);
        assertEquals(com.brivazo.mgjpaysdk.data.sys.PayType.balance, result.payType);
        // The password set during the flow was stored.
        assertTrue(pay.hasPassword(buyer.userId));
    }

    @Test
    public void unionPayWithASavedCardSucceedsOncePaid() {
        pay.bindCard(buyer.userId, CREDIT, "张三", ID_NO, CARD_PHONE);
        MGCashierDeskAct desk = openDesk();
        payWith(desk, "银联支付");

        MGUnionPayCardListAct list = open(MGUnionPayCardListAct.class);
        // The credit card is listed by scheme with all but its last four digits masked.
        assertEquals("VISA **** **** **** 1111",
                ((TextView) list.findViewById(R.id.up_card_list_first_item).findViewById(R.id.text)).getText().toString());
        list.findViewById(R.id.next_btn).performClick();
        MGUnionPayCaptchaAct captcha = open(MGUnionPayCaptchaAct.class);
        // The screen has the SMS answer (the server has sent the SMS before it answers).
        until(() -> !TextUtils.isEmpty(UpDataKeeper.ins().tradeMark));
        ((EditText) captcha.findViewById(R.id.up_captcha_captcha_et)).setText(pay.lastSms(CARD_PHONE));
        // Marked paid before submitting, so the captcha step ends in SUCCESS.
        pay.markPaid(payId);
        captcha.findViewById(R.id.next_btn).performClick();

        PaymentResult result = result();
        assertEquals(ResultStatus.SUCCESS, result.resultStatus);
        assertEquals(com.brivazo.mgjpaysdk.data.sys.PayType.upPay, result.payType);
        assertTrue(desk.isFinishing());
        // Success finishes the card list as well as the desk.
        assertTrue(list.isFinishing());
        // Five more seconds of looper time show that no late second result arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, results.size());
    }

    @Test
    public void weChatAndWalletAnswersReachTheCaller() {
        // Set only for the WeChat part and cleared in finally, so it never reaches later code or
        // tests.
        System.setProperty("stub.wechat.supportApi", "570425345");
        try {
            payWith(openDesk(), "微信支付");
            open(WXPayEntryActivity.class);
            // With no error code queued, the WeChat payment reports FAIL.
            assertEquals(ResultStatus.FAIL, result().resultStatus);

            results.clear();
            // Queuing error code 0 makes the next WeChat payment report SUCCESS.
            WXAppStandIn.setNextPayErrCode(0);
            payWith(openDesk(), "微信支付");
            open(WXPayEntryActivity.class);
            assertEquals(ResultStatus.SUCCESS, result().resultStatus);
            assertEquals(com.brivazo.mgjpaysdk.data.sys.PayType.wechatPay, results.get(0).payType);
        } finally {
            System.clearProperty("stub.wechat.supportApi");
        }

        results.clear();
        // With the next result status set to "9000", the wallet payment reports SUCCESS with the
        // aliPay type.
        com.alipay.android.app.pay.PayTask.setNextResultStatus("9000");
        MGCashierDeskAct desk = openDesk();
        payWith(desk, "钱包支付");
        PaymentResult result = result();
        assertEquals(ResultStatus.SUCCESS, result.resultStatus);
        assertEquals(com.brivazo.mgjpaysdk.data.sys.PayType.aliPay, result.payType);
        assertTrue(desk.isFinishing());
    }

    @Test
    public void webPayOptionOpensItsPageAndClosesTheDeskWithNoResult() {
        MGCashierDeskAct desk = openDesk();
        LinearLayout container = desk.findViewById(R.id.pay_item_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Clickable children without a title are toggles; clicking them unfolds the hidden
            // web-pay row.
            if (container.getChildAt(i).findViewById(R.id.item_title) == null && container.getChildAt(i).isClickable()) {
                container.getChildAt(i).performClick();
            }
        }
        assertEquals(View.VISIBLE, option(desk, "网页支付").getVisibility());
        payWith(desk, "网页支付");

        assertTrue(desk.isFinishing());
        // Runs pending posts, so a result sent late would be caught by the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        // The web option starts a page instead of reporting a result.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        // The page's data is the app's web route, carrying the URL-encoded address of the pay
        // page.
        assertTrue(page.getDataString(), page.getDataString().startsWith("kksh://web?url=https%3A%2F%2Fwww.paysdk.example%2Fpay%2Fh5"));
    }
}
