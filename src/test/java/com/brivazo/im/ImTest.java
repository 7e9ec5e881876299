package com.brivazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellano.api.BaseApi;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.conn.IMLoginManager;
import com.brivazo.im.task.MAsyncTask;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.ui.activity.ContactFragmentActivity;
import com.brivazo.im.ui.activity.MessageActivity;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Api;
import stubserver.AppBackend;
import stubserver.StubServers;
import stubserver.im.ImAuth;

/** The IM's jobs through its own classes, against the stand-in servers (app backend and IM server). */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    private static int next;
    private Application app;

    @Before
    public void setUp() {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        BaseApi.setAppContext(app);
        BaseApi.getInstance().setApp("kn", Api.secret("kn"), "net", "server");
    }

    @After
    public void tearDown() {
        APPEntrance.getInstance().doIMFinish();
    }

    private static AppBackend.User newUser(String name) {
        next++;
        return StubServers.app().addUser("1390000" + (System.nanoTime() % 10000) + next, name, 1, 19900101, 30.2, 120.1, "杭州");
    }

    /** Logs the app in as the user and starts the IM, as the host does on login. */
    private void login(AppBackend.User user) {
        AppBackend.User u = StubServers.app().signIn(user.userId);
        BaseApi.getInstance().setUserInfo(true, u.userId, u.sign);
        APPEntrance.getInstance().doIMLogin(app, u.userId, u.token);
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

    /** The row of the list (laid out anew) whose view with this id shows this text, or null. */
    private static View row(ListView list, int id, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView v = rowText(list, id, text);
        if (v == null) {
            return null;
        }
        while (v.getParent() != list) {
            v = v.getParent() instanceof TextView ? (TextView) v.getParent() : null;
            if (v == null) {
                break;
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowText(list.getChildAt(i), id, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static TextView rowText(View parent, int id, String text) {
        if (!(parent instanceof android.view.ViewGroup)) {
            return null;
        }
        android.view.ViewGroup list = (android.view.ViewGroup) parent;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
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
        ContactFragmentActivity act = Robolectric.buildActivity(ContactFragmentActivity.class).setup().get();
        ListView list = act.findViewById(android.R.id.list);
        waitFor("B in the contact list", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return rowText(list, R.id.im_contact_user_name, "阿乙") != null;
        });
        waitFor("unread badge 1", () -> {
            list.layout(0, 0, 480, 800);
            return rowText(list, R.id.im_contact_count_notify, "1") != null;
        });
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
}
