package com.brivazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.Base.KNMainAct;
import com.sysazo.knight.Base.KNUserData;
import com.sysazo.knight.Base.KNUserManager;
import com.brivazo.im.adapter.MessageAdapter;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.conn.IMSocketManager;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.TimeTileMessage;
import com.brivazo.im.ui.tools.SwipeMenuManager;
import com.brivazo.im.conn.IMLoginManager;
import com.brivazo.im.task.MAsyncTask;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.ui.activity.ContactFragmentActivity;
import com.brivazo.im.ui.activity.MessageActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppBackend;
import stubserver.StubServers;
import stubserver.im.ImAuth;

/** The IM's jobs through its own classes, against the stand-in servers (app backend and IM server). */
@RunWith(AppTestRunner.class)
public class ImTest {
    private static int next;
    private Application app;

    @Before
    public void setUp() {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ImAuth.server().setRefusing(false);
        // What the test left on the main looper runs while a user is still logged in (open chats lay out their rows).
        shadowOf(Looper.getMainLooper()).idle();
        KNUserManager.getInstance(app).logoutComplete();
    }

    /** When the IM's reconnect alarm goes off, or null when none is set. */
    private Long reconnectAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            if ("com.sysazo.im.conn.event.reconnect".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.triggerAtTime;
            }
        }
        return null;
    }

    private static AppBackend.User newUser(String name) {
        next++;
        return StubServers.app().addUser("1390000" + (System.nanoTime() % 10000) + next, name, 1, 19900101, 30.2, 120.1, "杭州");
    }

    /** Logs the app in as the user (the app then starts the IM) and waits for the IM's login. */
    private void login(AppBackend.User user) {
        AppBackend.User u = StubServers.app().signIn(user.userId);
        KNUserData data = new Gson().fromJson("{\"userId\":\"" + u.userId + "\",\"uname\":\"" + u.uname + "\",\"sign\":\""
                + u.sign + "\",\"token\":\"" + u.token + "\"}", KNUserData.class);
        KNUserManager.getInstance(app).loginComplete(data);
        waitFor("IM login", () -> "LOGIN_OK".equals(IMLoginManager.getInstance().getCurrentStatus()));
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The row of the list (laid out anew) holding a text view with this id and text, or null. */
    private static View row(ListView list, int id, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), id, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first text view under root with this text, and this id unless it is 0. */
    private static TextView find(View root, int id, String text) {
        if (root instanceof TextView && (id == 0 || root.getId() == id) && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), id, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void loginListsRecentContacts() throws Exception {
        AppBackend.User a = newUser("阿甲");
        AppBackend.User b = newUser("阿乙");
        try (ImPeer peerB = new ImPeer(b.userId)) {
            peerB.sendText(a.userId, "在吗");
        }
        login(a);
        KNMainAct main = Robolectric.buildActivity(KNMainAct.class).setup().get();
        main.findViewById(com.sysazo.knight.R.id.tab_im).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.getFragmentManager().findFragmentByTag("kksh://indexim").getView().findViewById(android.R.id.list);
        waitFor("B in the contact list", () -> row(list, R.id.im_contact_user_name, "阿乙") != null);
        waitFor("unread badge 1", () -> row(list, R.id.im_contact_count_notify, "1") != null);
        assertEquals(1, APPEntrance.getInstance().getUnreadCount());
    }

    @Test
    public void chatReceivesReadsAndSends() throws Exception {
        AppBackend.User a = newUser("阿丙");
        AppBackend.User b = newUser("阿丁");
        login(a);
        Robolectric.buildActivity(ContactFragmentActivity.class).setup();
        try (ImPeer peerB = new ImPeer(b.userId)) {
            peerB.sendText(a.userId, "早上好");
            waitFor("unread count 1", () -> APPEntrance.getInstance().getUnreadCount() == 1);

            // The profile's contact link opens the chat: the message shows, a read ack goes back.
            Intent talk = new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://talk?userId=" + b.userId));
            MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, talk).setup().get();
            ListView list = chat.findViewById(R.id.message_list);
            waitFor("received message shown", () -> row(list, R.id.message_content, "早上好") != null);
            waitFor("read ack", () -> ImAuth.server().readAcks(a.userId, b.userId) > 0);
            assertEquals(0, APPEntrance.getInstance().getUnreadCount());

            // The IM's task thread is held, so the message is seen while it is still being sent.
            CountDownLatch hold = new CountDownLatch(1);
            TaskManager.getInstance().trigger(new MAsyncTask() {
                @Override
                public int getTaskType() {
                    return 0;
                }

                @Override
                public Object doTask() {
                    try {
                        hold.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }
            });
            ((EditText) chat.findViewById(R.id.message_text)).setText("你好");
            chat.findViewById(R.id.send_message_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View sending = row(list, R.id.message_content, "你好");
            assertEquals(View.VISIBLE, sending.findViewById(R.id.message_state_sending).getVisibility());
            hold.countDown();
            assertEquals("你好", peerB.nextText());
            waitFor("sent on the ack", () -> {
                View r = row(list, R.id.message_content, "你好");
                return r.findViewById(R.id.message_state_sending).getVisibility() == View.GONE
                        && r.findViewById(R.id.message_state_failed).getVisibility() == View.GONE;
            });
            assertEquals("[早上好, 你好]", ImAuth.server().texts(a.userId, b.userId).toString());
        }
    }

    private MessageActivity openChat(AppBackend.User with) {
        Intent talk = new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://talk?userId=" + with.userId));
        return Robolectric.buildActivity(MessageActivity.class, talk).setup().get();
    }

    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void emptyOrTooLongTextIsNotSent() throws Exception {
        AppBackend.User a = newUser("阿戊");
        AppBackend.User b = newUser("阿己");
        login(a);
        MessageActivity chat = openChat(b);
        EditText edit = chat.findViewById(R.id.message_text);
        edit.setText("   ");
        chat.findViewById(R.id.send_message_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.message_null), lastToast());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 301; i++) {
            text.append('字');
        }
        edit.setText(text);
        chat.findViewById(R.id.send_message_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.message_too_long), lastToast());
        edit.setText(text.substring(1));
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("300 characters sent", () -> ImAuth.server().texts(a.userId, b.userId).size() == 1);
        assertEquals(300, ImAuth.server().texts(a.userId, b.userId).get(0).length());
    }

    @Test
    public void historyLoadsFifteenAtATime() throws Exception {
        AppBackend.User a = newUser("阿庚");
        AppBackend.User b = newUser("阿辛");
        try (ImPeer earlierA = new ImPeer(a.userId)) {
            for (int i = 1; i <= 20; i++) {
                earlierA.sendText(b.userId, "第" + i + "条");
            }
        }
        login(a);
        MessageActivity chat = openChat(b);
        ListView list = chat.findViewById(R.id.message_list);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        waitFor("newest 15 shown", () -> adapter.getMessageCount() == 15);
        assertEquals("第6条 … 第20条", shown(adapter));

        // Pull the list down from its top: the 5 older ones come from the server.
        View pull = chat.findViewById(R.id.im_message_pull_down_view);
        list.setSelection(0);
        row(list, 0, "");
        long t = android.os.SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor("all 20 shown", () -> adapter.getMessageCount() == 20);
        assertEquals("第1条 … 第20条", shown(adapter));
    }

    /** The first and the last message the chat shows. */
    private static String shown(MessageAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BaseMessage && !(adapter.getItem(i) instanceof TimeTileMessage)) {
                texts.add(((BaseMessage) adapter.getItem(i)).getMsgContent());
            }
        }
        return texts.get(0) + " … " + texts.get(texts.size() - 1);
    }

    @Test
    public void sessionDeletedBySwipeAndDoNotDisturb() throws Exception {
        AppBackend.User a = newUser("阿壬");
        AppBackend.User b = newUser("阿癸");
        AppBackend.User c = newUser("阿子");
        try (ImPeer peerB = new ImPeer(b.userId); ImPeer peerC = new ImPeer(c.userId)) {
            peerB.sendText(a.userId, "b");
            peerC.sendText(a.userId, "c");
        }
        login(a);
        ContactFragmentActivity act = Robolectric.buildActivity(ContactFragmentActivity.class).setup().get();
        ListView list = act.findViewById(android.R.id.list);
        waitFor("both rows", () -> row(list, R.id.im_contact_user_name, "阿癸") != null
                && row(list, R.id.im_contact_user_name, "阿子") != null);

        // Swipe B's row to the left and tap its delete button.
        View rowB = row(list, R.id.im_contact_user_name, "阿癸");
        float y = rowB.getTop() + rowB.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y, 0));
        assertTrue(rowB.getScrollX() > 0);
        find(rowB, 0, act.getString(R.string.im_del_str)).performClick();
        waitFor("B's row gone", () -> row(list, R.id.im_contact_user_name, "阿癸") == null);
        assertTrue(row(list, R.id.im_contact_user_name, "阿子") != null);

        // Do not disturb C, then again.
        BaseUser userC = null;
        for (BaseUser u : ContactHelper.getContactsList()) {
            if (c.userId.equals(u.getUserId())) {
                userC = u;
            }
        }
        SwipeMenuManager.doForbidden(act, userC, true);
        waitFor("no-disturb mark", () -> row(list, R.id.im_contact_user_name, "阿子")
                .findViewById(R.id.im_contact_user_nodisturb_flag).getVisibility() == View.VISIBLE);
        SwipeMenuManager.doForbidden(act, userC, false);
        waitFor("mark gone", () -> row(list, R.id.im_contact_user_name, "阿子")
                .findViewById(R.id.im_contact_user_nodisturb_flag).getVisibility() == View.GONE);
    }

    @Test
    public void heartbeatReconnectAndKickOff() throws Exception {
        AppBackend.User a = newUser("阿丑");
        login(a);

        // Idle for 85 s: the server's heartbeat is answered. The login's own requests may still be going out,
        // so the idle time is set again before each push.
        Field lastSend = IMSocketManager.class.getDeclaredField("lastSendTime");
        lastSend.setAccessible(true);
        waitFor("heartbeat answered", () -> {
            if (ImAuth.server().heartbeatsFrom(a.userId) > 0) {
                return true;
            }
            try {
                lastSend.setLong(IMSocketManager.getInstance(), System.currentTimeMillis() - 90 * 1000);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            ImAuth.server().pushHeartbeat(a.userId);
            return false;
        });

        // The server closes the socket: the IM logs in again at once.
        ImAuth.server().drop(a.userId);
        waitFor("logged in again", () -> ImAuth.server().isOnline(a.userId));

        // While the server refuses logins, the second retry waits 3 s on an alarm.
        ImAuth.server().setRefusing(true);
        ImAuth.server().drop(a.userId);
        waitFor("retry scheduled", () -> reconnectAlarm() != null);
        long delay = reconnectAlarm() - System.currentTimeMillis();
        assertTrue("retry in " + delay + " ms", delay > 1500 && delay <= 3000);
        ImAuth.server().setRefusing(false);
        app.sendBroadcast(new Intent("com.sysazo.im.conn.event.reconnect"));
        waitFor("logged in after the alarm", () -> ImAuth.server().isOnline(a.userId)
                && "LOGIN_OK".equals(IMLoginManager.getInstance().getCurrentStatus()));

        // The same user logs in elsewhere: the open chat shows the kick-off dialog.
        MessageActivity chat = openChat(newUser("阿寅"));
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MessageActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        try (ImPeer elsewhere = new ImPeer(a.userId)) {
            waitFor("kick-off dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0,
                    chat.getString(R.string.im_kick_off)) != null);
            assertTrue(IMLoginManager.getInstance().isKickout());
        }
    }
}
