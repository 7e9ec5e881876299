/*
 * Drives the IM through its own classes inside Robolectric, against the app backend and the IM
 * server the tests start. It covers contacts, unread counts, sending and receiving, images, voice,
 * resend, emoji packs, monitoring, history paging, swipe deletion, reconnect and kick-off. Each
 * test creates fresh users, logs one in through the app's user manager and waits for the IM's own
 * login, while ImPeer connections play the other side. Checks poll through waitFor, which advances
 * the looper and sleeps in real time, and tearDown logs out so the next test starts with no user.
 */
package com.brivazo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import com.brivazo.im.audio.biz.AudioPlayerHandler;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.libs.emoji.utils.EmojiHelper;
import com.brivazo.im.ui.activity.PickPhotoActivity;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import stubserver.im.ImFiles;
import stubserver.im.ImFrame;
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
import com.sysazo.knight.login.LoginTest;
import com.brivazo.im.adapter.MessageAdapter;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.conn.IMSocketManager;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.TimeTileMessage;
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
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppBackend;
import stubserver.StubServers;
import stubserver.im.ImAuth;

/** The IM's jobs through its own classes, against the stand-in servers (app backend and IM server). */
@RunWith(AppTestRunner.class)
public class ImTest {
    /**
     * Combined with the low digits of nanoTime, this counter keeps each new user's phone number
     * distinct within a run.
     */
    private static int next;
    private Application app;

    @Before
    public void setUp() {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Reset first so that a test failing while logins were refused does not leave the server
        // refusing during the next test.
        ImAuth.server().setRefusing(false);
        // What the test left on the main looper runs while a user is still logged in (open chats lay out their rows).
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out here means every test begins its own login from a state with no user.
        KNUserManager.getInstance(app).logoutComplete();
    }

    /** When the IM's reconnect alarm goes off, or null when none is set. */
    private Long reconnectAlarm() {
        // Searches the alarms recorded by the shadow alarm manager for one whose pending intent
        // carries the reconnect action; the test compares the returned trigger time with
        // currentTimeMillis.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            if ("com.sysazo.im.conn.event.reconnect".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.triggerAtTime;
            }
        }
        return null;
    }

    static AppBackend.User newUser(String name) {
        next++;
        // The number is a fixed prefix, then nanoTime modulo 10000 without padding, then the
        // counter, for example the prefix plus "4821" plus "3". The other arguments are the same
        // for every user.
        return StubServers.app().addUser("1390000" + (System.nanoTime() % 10000) + next, name, 1, 19900101, 30.2, 120.1, "杭州");
    }

    /** Logs the app in as the user (the app then starts the IM) and waits for the IM's login. */
    static void login(AppBackend.User user) {
        // Signs in on the backend first to obtain the token and sign, then hands them to the user
        // manager as a completed login would.
        AppBackend.User u = StubServers.app().signIn(user.userId);
        // Gson turns the four backend fields into the same user data type the app stores.
        KNUserData data = new Gson().fromJson("{\"userId\":\"" + u.userId + "\",\"uname\":\"" + u.uname + "\",\"sign\":\""
                + u.sign + "\",\"token\":\"" + u.token + "\"}", KNUserData.class);
        KNUserManager.getInstance(RuntimeEnvironment.getApplication()).loginComplete(data);
        // The IM logs in asynchronously after loginComplete, so its status string is polled until
        // it reads LOGIN_OK.
        waitFor("IM login", () -> "LOGIN_OK".equals(IMLoginManager.getInstance().getCurrentStatus()));
    }

    static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, 10000, done);
    }

    /**
     * Each pass advances the looper 50 ms, checks the condition and then sleeps 10 ms of real time
     * so background threads can progress. The deadline is measured in real time and checked only
     * after the condition, so even a zero timeout checks the condition once.
     */
    static void waitFor(String what, long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the loop on timeout.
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
    static View row(ListView list, int id, String text) {
        // Measuring and laying out the list at 480×800 first creates child rows for newly added
        // items before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only attached children are searched, so a row outside the 800-pixel window counts as not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), id, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first text view under root with this text, and this id unless it is 0. */
    private static TextView find(View root, int id, String text) {
        // An id of 0 matches any view, which lets callers find buttons by their label alone; the
        // search is depth-first and returns the first match.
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
        // Both messages are sent and the peer is closed before A logs in, so they wait on the
        // server as unread.
        try (ImPeer peerB = new ImPeer(b.userId)) {
            peerB.sendText(a.userId, "在吗");
            peerB.sendText(a.userId, "回话");
        }
        login(a);
        KNMainAct main = Robolectric.buildActivity(KNMainAct.class).setup().get();
        // Opens the IM tab, whose fragment is then looked up by its tag to reach the contact list.
        main.findViewById(com.sysazo.knight.R.id.tab_im).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.getFragmentManager().findFragmentByTag("kksh://indexim").getView().findViewById(android.R.id.list);
        waitFor("B in the contact list", () -> row(list, R.id.im_contact_user_name, "阿乙") != null);
        waitFor("unread badge 2", () -> row(list, R.id.im_contact_count_notify, "2") != null);
        assertEquals(2, APPEntrance.getInstance().getUnreadCount());

        // The row opens the chat: each unread message shows once, also after the older history's answer.
        View rowB = row(list, R.id.im_contact_user_name, "阿乙");
        // performItemClick needs the adapter position, which is the first visible position plus
        // the row's index among the attached children.
        list.performItemClick(rowB, list.getFirstVisiblePosition() + list.indexOfChild(rowB), 0);
        // Robolectric only records started activities, so the recorded intent is replayed into a
        // chat activity built here.
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MessageAdapter adapter = (MessageAdapter) ((ListView) chat.findViewById(R.id.message_list)).getAdapter();
        // Once both messages show, another second of looper time gives a late history answer the
        // chance to add duplicates, and the count must still be 2.
        waitFor("both shown", () -> adapter.getMessageCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, adapter.getMessageCount());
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
            // readAcks counts the read acknowledgements the server received from A for messages
            // from B.
            waitFor("read ack", () -> ImAuth.server().readAcks(a.userId, b.userId) > 0);
            assertEquals(0, APPEntrance.getInstance().getUnreadCount());

            // The IM's task thread is held, so the message is seen while it is still being sent.
            CountDownLatch hold = new CountDownLatch(1);
            // getTaskType returns 0 and doTask blocks on the latch. The 10 s bound means a failed
            // assertion cannot block the task thread indefinitely.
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
                        // Restores the interrupt flag that the caught exception cleared.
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
            // Opening the latch lets the queued send go out, and the peer then reads the text
            // directly off its socket.
            hold.countDown();
            assertEquals("你好", peerB.nextText());
            waitFor("sent on the ack", () -> {
                View r = row(list, R.id.message_content, "你好");
                return r.findViewById(R.id.message_state_sending).getVisibility() == View.GONE
                        && r.findViewById(R.id.message_state_failed).getVisibility() == View.GONE;
            });
            // The server keeps both directions of the conversation in order: B's greeting first,
            // then A's reply.
            assertEquals("[早上好, 你好]", ImAuth.server().texts(a.userId, b.userId).toString());
        }
    }

    @Test
    public void aChatKeepsReceivingWhenAnotherChatCloses() throws Exception {
        AppBackend.User a = newUser("阿壬");
        AppBackend.User b = newUser("阿癸");
        AppBackend.User c = newUser("阿甲");
        login(a);
        // The chat with b is left for one with c, then closed behind it.
        ActivityController<MessageActivity> first = Robolectric.buildActivity(MessageActivity.class, talk(b)).setup();
        first.pause().stop();
        ActivityController<MessageActivity> second = Robolectric.buildActivity(MessageActivity.class, talk(c)).setup();
        first.destroy();
        ListView list = second.get().findViewById(R.id.message_list);
        try (ImPeer peerC = new ImPeer(c.userId)) {
            peerC.sendText(a.userId, "在吗");
            waitFor("message shown after the chat behind closed", () -> row(list, R.id.message_content, "在吗") != null);

            // A chat with b opened on top, then closed with back: the chat with c shows again first.
            second.pause().stop();
            // The steps follow back navigation. The top chat pauses, the chat under it restarts
            // and resumes, and only then is the top one stopped and destroyed.
            ActivityController<MessageActivity> third = Robolectric.buildActivity(MessageActivity.class, talk(b)).setup();
            third.pause();
            second.restart().resume();
            third.stop().destroy();
            peerC.sendText(a.userId, "还在吗");
            waitFor("message shown after the chat on top closed", () -> row(list, R.id.message_content, "还在吗") != null);
        }
    }

    @Test
    public void aTappedLinkInAMessageOpensItsPage() throws Exception {
        AppBackend.User a = newUser("阿乙");
        AppBackend.User b = newUser("阿戊");
        login(a);
        try (ImPeer peerB = new ImPeer(b.userId)) {
            peerB.sendText(a.userId, "看看 https://www.app.example/webapp/userguide");
            ListView list = openChat(b).findViewById(R.id.message_list);
            waitFor("link shown", () -> row(list, R.id.message_content, "看看 https://www.app.example/webapp/userguide") != null);
            // Clears earlier recorded intents so the next one read is the one the link opens.
            shadowOf(app).clearNextStartedActivities();
            row(list, R.id.message_content, "看看 https://www.app.example/webapp/userguide").findViewById(R.id.message_content).performClick();
            Intent page = shadowOf(app).getNextStartedActivity();
            // The intent is rendered as a URI string and searched for the path's last segment; on
            // failure the message shows the intent, or "null".
            assertTrue(String.valueOf(page), page != null && page.toUri(0).contains("userguide"));
        }
    }

    @Test
    public void newMessagesAfterAPauseGetATimeTitle() {
        // Uses the adapter on its own with no IM running, feeding it one message per addItem call.
        MessageAdapter adapter = new MessageAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        long now = System.currentTimeMillis() / 1000;
        // Two messages an hour apart each get a time title before them, so the adapter holds four
        // items: title, first message, title, second message.
        adapter.addItem(false, new TreeSet<>(Collections.singleton(text(1, now))));
        adapter.addItem(false, new TreeSet<>(Collections.singleton(text(2, now + 3600))));
        assertEquals(4, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof TimeTileMessage);
        assertTrue(adapter.getItem(2) instanceof TimeTileMessage);
        assertEquals("一小时后", ((BaseMessage) adapter.getItem(3)).getMsgContent());
    }

    private static BaseMessage text(int id, long created) {
        BaseMessage message = new BaseMessage();
        message.setMsgId(id);
        message.setCreated(created);
        // Id 1 is the earlier message and id 2 the one an hour later, which gives the content
        // asserted for the fourth item.
        message.setMsgContent(id == 1 ? "先到" : "一小时后");
        return message;
    }

    private static Intent talk(AppBackend.User with) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://talk?userId=" + with.userId));
    }

    static MessageActivity openChat(AppBackend.User with) {
        // Opens the chat as the profile's contact link does, with a view intent whose userId query
        // names the other user.
        Intent talk = new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://talk?userId=" + with.userId));
        return Robolectric.buildActivity(MessageActivity.class, talk).setup().get();
    }

    /**
     * The app logs out and logs in as another user (the receiving side of a chat), and waits for the login's fetch of
     * the messages left unread for that user: the IM shows a message that comes in while its chat opens only when the
     * chat is opened again.
     */
    static void switchTo(AppBackend.User user, int unread) {
        // Runs the looper's remaining work while the old user is still logged in, and only then
        // logs out and in as the new user.
        shadowOf(Looper.getMainLooper()).idle();
        KNUserManager.getInstance(RuntimeEnvironment.getApplication()).logoutComplete();
        login(user);
        // The count must match exactly, so three messages sent before the switch need an expected
        // value of 3.
        waitFor(unread + " unread", () -> APPEntrance.getInstance().getUnreadCount() == unread);
    }

    /** Lays the view out on a phone-sized screen. */
    static void layout(View v) {
        // Fixed 480×800 exact specs, the same size row uses, so layouts are repeatable across
        // calls.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static void touch(View v, int action) {
        // Down time and event time are both now, and the touch lands at 10,10 inside the view.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** The messages of one sender, oldest first: their type and content. */
    static List<Map.Entry<Integer, byte[]>> sent(AppBackend.User from, AppBackend.User to) {
        // Each entry pairs the message type with its raw body, oldest first; the voice test
        // expects type 100.
        return ImAuth.server().messages(from.userId, to.userId);
    }

    /** The chat's message of this class (text, image, audio, emotion …), or null. */
    private static <T extends BaseMessage> T message(MessageActivity chat, Class<T> type) {
        // Returns the first adapter item of the class; isInstance lets subclasses match as well.
        MessageAdapter adapter = (MessageAdapter) ((ListView) chat.findViewById(R.id.message_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return type.cast(adapter.getItem(i));
            }
        }
        return null;
    }

    @Test
    public void pickedImageIsUploadedAndReceived() throws Exception {
        AppBackend.User a = newUser("阿卯");
        AppBackend.User b = newUser("阿辰");
        // A picture in the phone's gallery, as the media store lists it.
        File photo = new File(LoginTest.photos(app, 1)[0]);
        // The file at the first photo path is overwritten with a generated 120-pixel picture, and
        // the bytes are kept to compare with what the server stores.
        byte[] picture = ImFiles.picture(120, 0x2e7d32, "png");
        Files.write(photo.toPath(), picture);
        login(a);
        MessageActivity chat = openChat(b);
        chat.findViewById(R.id.pick_photo_btn).performClick();
        // The chat starts the picker for a result, and the intent it used is replayed into a
        // picker activity built directly.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, pick).setup().get();
        layout(picker.getWindow().getDecorView());
        GridView grid = findGrid(picker.getWindow().getDecorView());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The send button is located by its label rather than by an id.
        find(picker.getWindow().getDecorView(), 0, picker.getString(R.string.im_send)).performClick();
        assertTrue(picker.isFinishing());

        // Uploaded (with the user's IM token, so over https), then sent as a text with the image tag around the
        // picture's address.
        waitFor("image sent", () -> sent(a, b).size() == 1);
        assertEquals("https", ImFiles.lastUploadScheme());
        String content = new String(sent(a, b).get(0).getValue(), "UTF-8");
        assertTrue(content, content.startsWith("&$#@~^@[{:http://www.im-platform.example/pic/") && content.endsWith("_120x120.jpg:}]&$~@#@"));
        // Cutting the two fixed marker strings off both ends leaves the address, and the server
        // must serve back exactly the bytes written above.
        String url = content.substring("&$#@~^@[{:".length(), content.length() - ":}]&$~@#@".length());
        assertTrue(Arrays.equals(picture, ImFiles.picture(url)));

        // The other user's chat shows an image message with that address, from the chat's history: it was read on
        // that user's other device (an image fetched as unread before its chat opens is kept as not loaded yet).
        try (ImPeer otherDevice = new ImPeer(b.userId)) {
            // A second connection for B sends a frame naming A, and the wait below confirms that
            // the server then holds a read acknowledgement from B for A.
            otherDevice.send(4, 3, new ImFrame.Writer().str(a.userId));
        }
        waitFor("read elsewhere", () -> ImAuth.server().readAcks(b.userId, a.userId) > 0);
        // Zero unread is expected because the image was already marked read.
        switchTo(b, 0);
        MessageActivity other = openChat(a);
        waitFor("image received", () -> message(other, ImageMessage.class) != null);
        assertEquals(url, message(other, ImageMessage.class).getUrl());
    }

    private static GridView findGrid(View v) {
        // Depth-first search that returns the first GridView found.
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test
    public void voiceIsRecordedSentAndPlayed() throws Exception {
        AppBackend.User a = newUser("阿巳");
        AppBackend.User b = newUser("阿午");
        login(a);
        MessageActivity chat = openChat(b);
        // Switches the input to voice mode, which shows the hold-to-talk button checked below.
        chat.findViewById(R.id.voice_btn).performClick();
        View hold = chat.findViewById(R.id.record_voice_btn);
        assertEquals(View.VISIBLE, hold.getVisibility());

        // Held for 2 s: a voice message of 2 s (its length, then 50 frames a second).
        touch(hold, MotionEvent.ACTION_DOWN);
        // Looper time advances 2 s between pressing and releasing the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        touch(hold, MotionEvent.ACTION_UP);
        waitFor("voice sent", () -> sent(a, b).size() == 1);
        Map.Entry<Integer, byte[]> voice = sent(a, b).get(0);
        assertEquals(100, (int) voice.getKey());
        assertEquals(2, ByteBuffer.wrap(voice.getValue()).getInt());
        // Each frame is 20 bytes, so 2 s is 4 + 2 × 50 × 20 = 2004 bytes; the length prefix is
        // read big-endian, ByteBuffer's default order.
        assertEquals(4 + 2 * 50 * 20, voice.getValue().length);

        // Held for 0.3 s: too short, nothing is sent.
        touch(hold, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(hold, MotionEvent.ACTION_UP);
        // The latest dialog's volume text shows the too-short tip.
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sound_volume_text);
        assertEquals(chat.getString(R.string.im_message_voice_tip3), tip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // Held on: recording stops by itself at 60 s and is sent.
        touch(hold, MotionEvent.ACTION_DOWN);
        // Advances the looper one second per pass for at most 61 passes and stops early once the
        // second message is out; the short real sleep lets background threads encode and send.
        for (int i = 0; i < 61 && sent(a, b).size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Thread.sleep(30);
        }
        waitFor("60 s voice sent", () -> sent(a, b).size() == 2);
        // A length of 60 shows the recording stopped at the cap.
        assertEquals(60, ByteBuffer.wrap(sent(a, b).get(1).getValue()).getInt());

        // The other user's bubble shows 2" and plays for 2 s; the long-press menu switches to the earpiece.
        switchTo(b, 2);
        // B has two unread messages, the 2 s and 60 s recordings, because the too-short one was
        // never sent.
        MessageActivity other = openChat(a);
        ListView list = other.findViewById(R.id.message_list);
        waitFor("2\" bubble", () -> row(list, R.id.audio_duration, "2\"") != null);
        View bubble = row(list, R.id.audio_duration, "2\"").findViewById(R.id.message_layout);
        bubble.performClick();
        // Playback starts on the click, and 2.1 s of looper time covers the 2 s clip before the
        // check that playback has stopped.
        waitFor("playing", () -> AudioPlayerHandler.getInstance().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitFor("played", () -> !AudioPlayerHandler.getInstance().isPlaying());
        bubble.performLongClick();
        // The long-press menu is a popup window, and its content view is searched by label for the
        // audio mode item.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        find(menu, 0, other.getString(R.string.im_audio_mode)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, other.findViewById(R.id.im_audio_handset_mode).getVisibility());
    }

    @Test
    public void failedMessageIsResentFromItsMenu() throws Exception {
        AppBackend.User a = newUser("阿酉");
        AppBackend.User b = newUser("阿戌");
        login(a);
        MessageActivity chat = openChat(b);

        // The message is lost on the way: no ack comes within the reply timeout (10 s), so it fails.
        ImAuth.server().setLosing(true);
        ((EditText) chat.findViewById(R.id.message_text)).setText("再发一次");
        // The server is set to drop messages without acknowledging them before this send.
        chat.findViewById(R.id.send_message_btn).performClick();
        ListView list = chat.findViewById(R.id.message_list);
        // Waits 20 s, twice the reply timeout, for the failed marker to appear.
        waitFor("failed", 20000, () -> row(list, R.id.message_content, "再发一次")
                .findViewById(R.id.message_state_failed).getVisibility() == View.VISIBLE);
        ImAuth.server().setLosing(false);
        // Nothing reached the server's record while messages were being dropped.
        assertTrue(sent(a, b).isEmpty());

        // Its menu resends it: delivered, and marked sent.
        row(list, R.id.message_content, "再发一次").findViewById(R.id.message_content).performLongClick();
        // The menu comes from a long press on the message text view inside the row, not on the row
        // itself.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        find(menu, 0, chat.getString(R.string.im_resend)).performClick();
        waitFor("delivered", () -> sent(a, b).size() == 1);
        assertEquals("再发一次", new String(sent(a, b).get(0).getValue(), "UTF-8"));
        waitFor("marked sent", () -> row(list, R.id.message_content, "再发一次")
                .findViewById(R.id.message_state_failed).getVisibility() == View.GONE);
    }

    @Test
    public void emojiPacksComeFromTheServerOnlyWithTheirMd5() throws Exception {
        AppBackend.User a = newUser("阿亥");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the shadow connectivity manager report a connected Wi-Fi network before login.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String[] tags = {"[新1]", "[新2]"};
        // Reads the helper's private static download path so the test checks the same folder the
        // app writes to.
        File dir = new File((String) ReflectionHelpers.getStaticField(EmojiHelper.class, "EMOJI_DOWNLOAD_PATH"));
        File pack = new File(dir, "group4-1/group.json");
        File tabs = new File(dir, "tabconfigs.json");

        // On Wi-Fi the login fetches the packs on offer. This zip is damaged on the way: its md5 differs, it is refused.
        ImFiles.offer(4, 4, 1, 1, "新贴图", tags, true);
        // The offer made above ends in true, which serves the zip damaged.
        login(a);
        // mIsStartingDownload is read by reflection; once it is false after the zip was served,
        // the download attempt has finished.
        waitFor("damaged pack fetched", () -> ImFiles.served("group4-1.zip") > 0
                && !(Boolean) ReflectionHelpers.getStaticField(EmojiHelper.class, "mIsStartingDownload"));
        assertFalse(pack.exists());
        assertFalse(new File(dir, "group4-1.zip").exists());
        // The tab config may not exist yet, but if it does it must not list group 4.
        assertFalse(tabs.exists() && new String(Files.readAllBytes(tabs.toPath()), "UTF-8").contains("\"groupid\":4"));

        // Offered intact, the next login takes it: unpacked, and listed in the emoji config.
        ImFiles.offer(4, 4, 1, 1, "新贴图", tags, false);
        // The offer just made ends in false, so the zip is served intact. Logging in again as the
        // same user with zero unread starts a new fetch of the packs.
        switchTo(a, 0);
        waitFor("pack taken", () -> pack.exists() && tabs.exists());
        assertTrue(new String(Files.readAllBytes(pack.toPath()), "UTF-8").contains("[新1]"));
        assertTrue(new String(Files.readAllBytes(tabs.toPath()), "UTF-8").contains("\"groupid\":4"));
    }

    @Test
    public void monitoringIsUploadedAndPingsOnRequest() throws Exception {
        AppBackend.User a = newUser("阿甲乙");
        login(a);
        // The records kept since the start (its begin, the connection, the packets) go up once logged in.
        waitFor("records uploaded", () -> ImAuth.server().monitorRecords(a.userId).contains("begin")
                && ImAuth.server().monitorRecords(a.userId).contains("conn"));

        // The server asks for a ping: the app pings its test page five times and uploads the result under the server's id.
        ImAuth.server().pushPing(a.userId, "p-42");
        // The record holds the server's id followed by a loss figure, so only its fixed prefix is
        // matched.
        waitFor("ping uploaded", () -> ImAuth.server().monitorRecords(a.userId).stream().anyMatch(r -> r.startsWith("ping p-42 loss ")));
    }

    private static String lastToast() {
        // Reads the text of the latest toast by treating its view as a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void emptyOrTooLongTextIsNotSent() throws Exception {
        AppBackend.User a = newUser("阿戊");
        AppBackend.User b = newUser("阿己");
        login(a);
        MessageActivity chat = openChat(b);
        EditText edit = chat.findViewById(R.id.message_text);
        // Text made only of spaces is treated as empty and refused.
        edit.setText("   ");
        chat.findViewById(R.id.send_message_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.message_null), lastToast());
        StringBuilder text = new StringBuilder();
        // 301 characters is one over the limit and is refused; the 300 left after dropping one are
        // accepted and arrive whole.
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
        // A separate connection as A sends 20 numbered messages to B before the app logs in, so
        // the chat history holds twenty messages.
        try (ImPeer earlierA = new ImPeer(a.userId)) {
            for (int i = 1; i <= 20; i++) {
                earlierA.sendText(b.userId, "第" + i + "条");
            }
        }
        login(a);
        MessageActivity chat = openChat(b);
        ListView list = chat.findViewById(R.id.message_list);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // The first page holds the newest 15, numbers 6 through 20.
        waitFor("newest 15 shown", () -> adapter.getMessageCount() == 15);
        assertEquals("第6条 … 第20条", shown(adapter));

        // Pull the list down from its top: the 5 older ones come from the server.
        View pull = chat.findViewById(R.id.im_message_pull_down_view);
        list.setSelection(0);
        // The id 0 and empty text only force a layout at the top of the list; the returned row is
        // ignored.
        row(list, 0, "");
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 10, then moves to y 200 and y 400 within 150 ms before release: a 390-pixel
        // pull from the top.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor("all 20 shown", () -> adapter.getMessageCount() == 20);
        assertEquals("第1条 … 第20条", shown(adapter));
    }

    /** The first and the last message the chat shows. */
    private static String shown(MessageAdapter adapter) {
        // Time titles are skipped so that only message texts are compared.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BaseMessage && !(adapter.getItem(i) instanceof TimeTileMessage)) {
                texts.add(((BaseMessage) adapter.getItem(i)).getMsgContent());
            }
        }
        // texts.get(0) throws an IndexOutOfBoundsException when the adapter holds no messages.
        return texts.get(0) + " … " + texts.get(texts.size() - 1);
    }

    @Test
    public void sessionDeletedBySwipe() throws Exception {
        AppBackend.User a = newUser("阿壬");
        AppBackend.User b = newUser("阿癸");
        AppBackend.User c = newUser("阿子");
        // Both peers send and disconnect before login, so A's list starts with two sessions.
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
        // The swipe runs along the row's vertical centre from x 400 to x 50.
        float y = rowB.getTop() + rowB.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y, 0));
        // A positive horizontal scroll shows the row slid left to reveal its buttons.
        assertTrue(rowB.getScrollX() > 0);
        find(rowB, 0, act.getString(R.string.im_del_str)).performClick();
        waitFor("B's row gone", () -> row(list, R.id.im_contact_user_name, "阿癸") == null);
        // Only B's session is removed, and C's row stays.
        assertTrue(row(list, R.id.im_contact_user_name, "阿子") != null);

    }

    @Test
    public void heartbeatReconnectAndKickOff() throws Exception {
        AppBackend.User a = newUser("阿丑");
        login(a);

        // Idle for 85 s: the server's heartbeat is answered. The login's own requests may still be going out,
        // so the idle time is set again before each push.
        Field lastSend = IMSocketManager.class.getDeclaredField("lastSendTime");
        // Reflection on the private send time fakes 90 s of silence without any real wait.
        lastSend.setAccessible(true);
        waitFor("heartbeat answered", () -> {
            if (ImAuth.server().heartbeatsFrom(a.userId) > 0) {
                return true;
            }
            try {
                // Set on every pass because requests still leaving from the login can overwrite
                // the time.
                lastSend.setLong(IMSocketManager.getInstance(), System.currentTimeMillis() - 90 * 1000);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            ImAuth.server().pushHeartbeat(a.userId);
            return false;
        });

        // The server closes the socket: the IM logs in again at once.
        ImAuth.server().drop(a.userId);
        // isOnline asks the server whether A holds a logged-in connection again.
        waitFor("logged in again", () -> ImAuth.server().isOnline(a.userId));

        // While the server refuses logins, the second retry waits 3 s on an alarm.
        ImAuth.server().setRefusing(true);
        // The server is set to refuse logins just before this drop.
        ImAuth.server().drop(a.userId);
        waitFor("retry scheduled", () -> reconnectAlarm() != null);
        // The alarm is expected at 3 s, and the lower bound of 1.5 s allows for the time spent
        // waiting for it to appear.
        long delay = reconnectAlarm() - System.currentTimeMillis();
        assertTrue("retry in " + delay + " ms", delay > 1500 && delay <= 3000);
        ImAuth.server().setRefusing(false);
        // Broadcasting the alarm's action fires the reconnect at once, without waiting out the
        // alarm.
        app.sendBroadcast(new Intent("com.sysazo.im.conn.event.reconnect"));
        waitFor("logged in after the alarm", () -> ImAuth.server().isOnline(a.userId)
                && "LOGIN_OK".equals(IMLoginManager.getInstance().getCurrentStatus()));

        // The same user logs in elsewhere: the open chat shows the kick-off dialog.
        MessageActivity chat = openChat(newUser("阿寅"));
        // Makes the shadow activity manager report one running task whose top activity is the
        // chat.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MessageActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // A second connection logging in as A triggers the kick-off, and it is closed after the
        // checks.
        try (ImPeer elsewhere = new ImPeer(a.userId)) {
            waitFor("kick-off dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0,
                    chat.getString(R.string.im_kick_off)) != null);
            assertTrue(IMLoginManager.getInstance().isKickout());
        }
    }
}
