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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.brivazo.mgjpaysdk.data.auth.UserInfo;
import com.brivazo.mgjpaysdk.data.model.PayType;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.mgjpaysdk.instance.SDKInstance;
import com.brivazo.mgjpaysdk.ui.act.flow.MGCashierDeskAct;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.AppTestRunner;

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
import stubserver.StubServers;
import stubserver.pay.PayServer;

/**
 * The pay SDK's jobs (gaps/pay.md §1) as the app starts them: SDKInstance.gotoCashierDesk for an
 * order's payId, the desk listing the payment server's options, each flow's screens, and the
 * result the caller's OnPayListener gets. Servers run in-process (stubserver).
 */
@RunWith(AppTestRunner.class)
public class PaySdkTest {
    static final String PHONE = "13800000001";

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
    private String payId;
    private Activity caller;
    private final List<PaymentResult> results = new ArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        backend = StubServers.app();
        backend.reset();
        pay = PayServer.instance();
        pay.reset();
        app = RuntimeEnvironment.getApplication();
        MGPreferenceManager.instance().init(app);
        BaseApi.setAppContext(app);
        BaseApi.getInstance().setApp("kn", "YOUR_APP_SECRET", "网络异常", "服务器返回错误");
        AppBackend.User seller = backend.addUser("13900000009", "师傅", 1, 19800101, 30.0, 120.0, "杭州");
        AppBackend.Skill skill = backend.addSkill(seller.userId, "上门修电脑", 1, 88, "次", "", "");
        buyer = backend.signIn(backend.addUser(PHONE, "买家", 2, 19900101, 30.0, 120.0, "杭州").userId);
        // What the app does after a login.
        BaseApi.getInstance().setUserInfo(true, buyer.userId, buyer.sign);
        payId = place(skill.skillId);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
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
        final Placed[] placed = new Placed[1];
        BaseApi.getInstance().post("http://www.shop.example/app/order/v1/order/placeorderpush", params, Placed.class, false,
                new UICallback<Placed>() {
                    @Override
                    public void onSuccess(Placed data) {
                        placed[0] = data;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        throw new AssertionError(code + " " + msg);
                    }
                });
        until(() -> placed[0] != null);
        return placed[0].result.payId;
    }

    /** Runs the main looper (its clock moving on) until done, at most about 15 s. */
    private void until(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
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
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        ActivityController<T> c = Robolectric.buildActivity(type, started[0]).setup();
        opened.add(c);
        return c.get();
    }

    private MGCashierDeskAct openDesk() {
        UserInfo user = new UserInfo(buyer.userId, buyer.sign, true, () -> { });
        SDKInstance.gotoCashierDesk(caller, payId, 0, PayType.Other, "sysazo", (ctx, result) -> results.add(result), user);
        MGCashierDeskAct desk = open(MGCashierDeskAct.class);
        until(() -> ((LinearLayout) desk.findViewById(R.id.pay_item_container)).getChildCount() > 0);
        return desk;
    }

    /** The desk's option rows (title, shown or folded away). */
    private List<View> options(Activity desk) {
        List<View> rows = new ArrayList<>();
        LinearLayout container = desk.findViewById(R.id.pay_item_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).findViewById(R.id.item_title) != null) {
                rows.add(container.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private PaymentResult result() {
        until(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void deskShowsTheServersOptionsAndPriceAndBackCancels() {
        MGCashierDeskAct desk = openDesk();

        assertEquals("¥88.00", ((TextView) desk.findViewById(R.id.cashier_bill_price)).getText().toString());
        List<View> rows = options(desk);
        assertEquals(6, rows.size());
        assertEquals("银行卡快捷支付 88.00", text(rows.get(0), R.id.item_title));
        assertTrue(rows.get(0).findViewById(R.id.item_checkbox).isSelected());
        assertEquals("微信支付", text(rows.get(3), R.id.item_title));
        // The web pay option is folded away behind "more".
        assertEquals(View.GONE, rows.get(5).getVisibility());

        // The title bar's back (Robolectric's Activity.onBackPressed skips the desk's finish()).
        desk.findViewById(R.id.title_left_btn).performClick();

        assertTrue(desk.isFinishing());
        PaymentResult result = result();
        assertEquals(ResultStatus.CANCEL, result.resultStatus);
        assertEquals(com.brivazo.mgjpaysdk.data.sys.PayType.other, result.payType);
    }
}
