/*
 * Robolectric tests for the settings, About, profile-editing, update-check, push-notification and
 * WeChat callback screens, each run with a freshly logged-in user from the LoginTest helpers
 * against AppBackend. Each test clicks views, then checks toasts, started intents, notifications
 * and the backend's user record. setUp clears KNApp.configData, so the update check finds no
 * announced update until a test runs the splash screen. tearDown logs out through KNUserManager,
 * so every test ends logged out. Work off the main thread is waited for with LoginTest.await;
 * posted main-looper tasks are run by idling the shadow looper.
 */
package com.sysazo.knight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sysazo.knight.login.LoginTest.await;
import static org.robolectric.Shadows.shadowOf;
import static com.sysazo.knight.login.LoginTest.nextStarted;
import static com.sysazo.knight.login.LoginTest.target;
import static com.sysazo.knight.login.LoginTest.web;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellano.notification.MGPushManager;
import com.brivazo.mgshare.MGShareUtils;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNMainAct;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.Base.NotificationReceiver;
import com.sysazo.knight.init.act.AboutAct;
import com.sysazo.knight.init.act.SplashAct;
import com.sysazo.knight.login.LoginTest;
import com.sysazo.knight.profile.act.EditProfileAct;
import com.sysazo.knight.profile.act.SettingAct;
import com.sysazo.knight.profile.data.PickerImgData;
import com.sysazo.knight.update.SmartUpdateDialog;
import com.sysazo.knight.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.AppBackend;
import stubserver.StubServers;

/**
 * Settings, About, the update check, editing the profile and push notifications, with a
 * logged-in user against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    /**
     * Reassigned in setUp before every test, so nothing here carries over between tests.
     */
    private AppBackend backend;
    private Application app;
    private AppBackend.User me;

    @Before
    public void setUp() throws Exception {
        backend = LoginTest.servers();
        app = RuntimeEnvironment.getApplication();
        // Without config data the first update check has no announced version, so it shows the
        // latest-version toast instead of a dialog.
        KNApp.configData = null;
        // The backend's own user record; tests read it after a save to prove the app wrote the
        // change through to the backend.
        me = LoginTest.logIn(app, backend, "13800000002");
    }

    @After
    public void tearDown() {
        KNUserManager.getInstance(app).logoutComplete();
    }

    /**
     * The view under id must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no toast has been shown yet; otherwise it reads the latest toast's own
     * view, which must be a TextView.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given text, or null if none matches; About's links are found this way by their label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent picked(int count) throws Exception {
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            File file = new File(app.getCacheDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getPath();
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://editProfile")).putExtra("selection_imgs", new PickerImgData(paths));
    }

    /**
     * Returns only once the photo grid holds one cell per stored image plus one extra cell, so
     * callers can count cells at once; with one stored image that is 2.
     */
    private ActivityController<EditProfileAct> editProfile() throws Exception {
        final ActivityController<EditProfileAct> edit = Robolectric.buildActivity(EditProfileAct.class).setup();
        final ViewGroup grid = (ViewGroup) edit.get().findViewById(R.id.img_grid);
        await(() -> grid.getChildCount() == me.images.size() + 1);
        return edit;
    }

    @Test
    public void editedNameBirthdayAndPhotosAreSavedAndShownOnTheMineTab() throws Exception {
        ActivityController<KNMainAct> main = Robolectric.buildActivity(KNMainAct.class).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        // Runs the posted fragment transaction so the mine fragment exists before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        final View mine = main.get().getFragmentManager().findFragmentByTag("kksh://indexmy").getView();
        await(() -> ((TextView) mine.findViewById(R.id.head_name)).getText().length() > 0);
        mine.findViewById(R.id.btn_right).performClick();
        assertEquals(EditProfileAct.class.getName(), target(nextStarted(app)));
        // Pausing and stopping the main screen lets the later start and resume show whether the
        // mine tab reloads the saved name.
        main.pause().stop();

        ActivityController<EditProfileAct> edit = editProfile();
        EditProfileAct act = edit.get();
        assertEquals("编辑", text(act, R.id.middle_text));
        ((TextView) act.findViewById(R.id.et_name)).setText(" 小张 ");
        act.findViewById(R.id.choose_age_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March; the button then shows 1992-03-04 and the backend
        // stores 19920304.
        picker.updateDate(1992, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992-03-04", text(act, R.id.choose_age_btn));
        edit.newIntent(picked(1));
        // Upload count before saving, so the check below proves the single picked image caused
        // exactly one upload.
        int uploaded = StubServers.uploads().count();

        act.findViewById(R.id.btn_right).performClick();
        await(act::isFinishing);
        assertEquals(app.getString(R.string.edit_profile_success), toast());
        assertEquals("小张", me.uname);
        assertEquals(19920304, me.birthday);
        // One stored photo plus one picked gives 2, and the stored path stays first.
        assertEquals(2, me.images.size());
        assertEquals("/img/u2.png", me.images.get(0));
        assertEquals(uploaded + 1, StubServers.uploads().count());
        assertEquals("小张", KNUserManager.getInstance(app).getUname());

        main.start().resume();
        // The mine view found before the main screen stopped is reused; its name changes only
        // after the resume reloads it.
        await(() -> "小张".equals(((TextView) mine.findViewById(R.id.head_name)).getText().toString()));
    }

    @Test
    public void aPhotoIsDeletedAfterConfirmingButTheLastStays() throws Exception {
        ActivityController<EditProfileAct> edit = editProfile();
        EditProfileAct act = edit.get();
        ViewGroup grid = (ViewGroup) act.findViewById(R.id.img_grid);
        edit.newIntent(picked(1));
        shadowOf(Looper.getMainLooper()).idle();
        // 3 cells: the stored photo, the picked photo and the extra cell.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(0).performClick();
        // A photo is removed only after the confirm dialog's positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        // With one photo left, a tap shows the tip toast and no dialog, and the grid keeps its 2
        // cells.
        grid.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.profile_delete_img_tip), toast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void settingsClearTheCacheOpenTheirPagesAndLogOut() throws Exception {
        // A 1 MiB file in a subfolder plus a 512 KiB file at the top: 1572864 bytes / 1048576 =
        // 1.5, so the expected 1.5M shows the size is summed through subfolders and given in MiB
        // with one decimal.
        File cache = new File(app.getCacheDir(), "picasso-cache");
        cache.mkdirs();
        new File(cache, "sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "sub/a"))) {
            out.write(new byte[1024 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(cache, "b"))) {
            out.write(new byte[512 * 1024]);
        }
        final SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        await(() -> text(settings, R.id.cache_size).equals("1.5M"));
        assertEquals("1.0", text(settings, R.id.tv_version));

        settings.findViewById(R.id.clear_cache).performClick();
        await(() -> app.getString(R.string.settings_cache_cleaned).equals(toast()));
        // Clearing empties the cache folder but keeps the folder itself, since it is still listed.
        assertEquals(0, cache.list().length);
        assertEquals("0.0M", text(settings, R.id.cache_size));

        settings.findViewById(R.id.privacy_btn).performClick();
        // Settings' privacy and contact rows open a different web host than the links on the About
        // page below.
        assertEquals(web("http://www.vendor.example/webapp/userprotocol"), target(nextStarted(app)));
        settings.findViewById(R.id.contact_us).performClick();
        assertEquals(web("http://www.vendor.example/webapp/syscontact"), target(nextStarted(app)));
        settings.findViewById(R.id.about_btn).performClick();
        Intent aboutIntent = nextStarted(app);
        assertEquals(AboutAct.class.getName(), target(aboutIntent));
        AboutAct about = Robolectric.buildActivity(AboutAct.class, aboutIntent).setup().get();
        assertEquals("1.0", text(about, R.id.tv_version));
        View root = about.findViewById(android.R.id.content);
        withText(root, app.getString(R.string.about_service_agreement)).performClick();
        assertEquals(web("http://www.app-host.example/webapp/userprotocol"), target(nextStarted(app)));
        withText(root, app.getString(R.string.about_management_rules)).performClick();
        assertEquals(web("http://www.app-host.example/webapp/userforbidden"), target(nextStarted(app)));

        // Logging out finishes the settings screen, ends the local login and empties the user's
        // sign on the backend.
        settings.findViewById(R.id.btn_logout).performClick();
        await(settings::isFinishing);
        assertFalse(KNUserManager.getInstance(app).isLogin());
        assertEquals("", me.sign);
    }

    @Test
    public void updateCheckOffersTheUpdateTheConfigAnnounces() throws Exception {
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        settings.findViewById(R.id.check_update).performClick();
        assertEquals(app.getString(R.string.latest_version), toast());
        // Passes if no dialog was ever shown or the last one is hidden.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Announces version 2. The splash screen must run again to fetch it into KNApp.configData,
        // and a new settings screen is built to read it.
        backend.publishUpdate(2, "http://www.app.example/knight-2.apk", "发现新版本", "修复了一些问题");
        Robolectric.buildActivity(SplashAct.class).setup();
        await(() -> KNApp.configData != null);
        settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        settings.findViewById(R.id.check_update).performClick();
        SmartUpdateDialog dialog = (SmartUpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Drops starts left over from the splash screen, so the next started intent is the
        // download.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.positive_button).performClick();
        Intent download = nextStarted(app);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.app.example/knight-2.apk", download.getDataString());
        // Accepting the update also finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aPushBecomesOneNotificationThatOpensItsTarget() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A payload without result is no push.
        app.sendBroadcast(new Intent(MGPushManager.ACTION_MESSAGE).putExtra("key_push_data", "{\"status\":{\"code\":1001}}"));
        // A status-only payload with code 1001 and no result must produce no notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());

        // The backend can deliver pushes only after the app has registered its push client id for
        // this user.
        await(() -> backend.pushClientId(me.userId) != null);
        String page = "http://www.app.example/webapp/userguide";
        assertTrue(backend.push(me.userId, push("42", "订单通知", page)));
        await(() -> shadowOf(manager).size() == 1);
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("订单通知", shadowOf(first).getContentTitle().toString());
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(KNMainAct.class.getName(), tap.getComponent().getClassName());
        // The tap intent goes to KNMainAct with the target in the url query parameter and the push
        // id in id, the form StartTest's pushLinkOpensItsTarget opens.
        assertEquals(page, tap.getData().getQueryParameter("url"));
        assertEquals("42", tap.getData().getQueryParameter("id"));

        // The same push again is dropped; the next one shows.
        backend.push(me.userId, push("42", "订单通知", page));
        backend.push(me.userId, push("43", "新消息", "kksh://indexim"));
        await(() -> shadowOf(manager).size() == 2);
        // After the count reaches 2, the sleep and idle give any late delivery of the repeated id
        // 42 time to show, so the count still being 2 proves it was dropped.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(manager).size());
        // Notification order is not relied on, so the titles are checked with contains.
        List<String> titles = Arrays.asList(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString(),
                shadowOf(shadowOf(manager).getAllNotifications().get(1)).getContentTitle().toString());
        assertTrue(titles.toString(), titles.contains("新消息"));

        // A chat push (type 2) shows only while the app is not in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(process));
        Map<String, Object> chat = push("44", "阿乙", "kksh://indexim");
        chat.put("pushType", 2);
        backend.push(me.userId, chat);
        // The stored KEY_PUSH_ID reaching 44 proves the chat push was handled even though no
        // notification appeared; the default of 1 keeps the wait going until then.
        await(() -> MGPreferenceManager.instance().getLong(NotificationReceiver.KEY_PUSH_ID, 1) == 44);
        assertEquals(2, shadowOf(manager).size());
        // The same process object is changed to cached, and the chat push is resent under a new
        // id, 45, so it is not dropped as a repeat; this time it shows.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        chat.put("pushid", "45");
        backend.push(me.userId, chat);
        await(() -> shadowOf(manager).size() == 3);

        // A push without a target opens the default one.
        Map<String, Object> bare = push("46", "系统通知", null);
        // push() always puts a uri entry, even null; removing the key sends a payload with no
        // target at all.
        bare.remove("uri");
        backend.push(me.userId, bare);
        await(() -> shadowOf(manager).size() == 4);
        boolean opensProfile = false;
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            opensProfile |= "kksh://myprofile".equals(shadowOf(shown.contentIntent).getSavedIntent().getData().getQueryParameter("url"));
        }
        assertTrue(opensProfile);
    }

    /**
     * Waits for the SDK's reply to be started as an activity, checks it goes to WXEntryActivity
     * and consumes it, so each call takes the next reply.
     */
    private Intent answer() throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void weChatAnswersGoOnFromWXEntryActivity() throws Exception {
        // System properties set how the WeChat SDK stub answers; the finally block clears both so
        // later tests see the defaults.
        System.setProperty("stub.wechat.supportApi", "570425345");
        try {
            final List<Intent> logins = new ArrayList<>();
            // Collects every broadcast sent with the app's WeChat login action, in order, so
            // logins.get(0) and logins.get(1) are the two answers below.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    logins.add(intent);
                }
            }, new IntentFilter(KNApp.sApp.mWeixinLoginActionCode));
            IWXAPI api = WXAPIFactory.createWXAPI(app, "YOUR_WEIXIN_APP_ID");
            assertTrue(api.sendReq(new SendAuth.Req()));
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(entry.isFinishing());
            assertEquals(0, logins.get(0).getIntExtra("weixin_result", -1));
            // A successful answer gives result 0 and a 32-character OAuth code.
            assertEquals(32, logins.get(0).getStringExtra("weixin_oauth_code").length());

            // With errCode -2 the login broadcast carries -2 and no code.
            System.setProperty("stub.wechat.errCode", "-2");
            api.sendReq(new SendAuth.Req());
            Robolectric.buildActivity(WXEntryActivity.class, answer()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(-2, logins.get(1).getIntExtra("weixin_result", 0));
            assertNull(logins.get(1).getStringExtra("weixin_oauth_code"));

            // A share to the friends' timeline is reported as one.
            System.clearProperty("stub.wechat.errCode");
            final List<String> results = new ArrayList<>();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The callback records status and target as one string; the check expects exactly one
            // call, with status -1 and target weixinFriendQuan.
            MGShareUtils.share(activity, "weixinFriendQuan", "标题", "内容", "http://www.app.example/webapp/sklist", "",
                    (status, msg, target) -> results.add(status + " " + target));
            Robolectric.buildActivity(WXEntryActivity.class, answer()).setup();
            assertEquals("[-1 weixinFriendQuan]", results.toString());
        } finally {
            System.clearProperty("stub.wechat.supportApi");
            System.clearProperty("stub.wechat.errCode");
        }
    }

    /**
     * Builds a payload from alternating keys and values: type 0, the given id and title, content
     * equal to the title followed by 内容, and uri, which may be null.
     */
    private static java.util.Map<String, Object> push(String id, String title, String uri) {
        return stubserver.Api.obj("pushType", 0, "pushid", id, "title", title, "content", title + "内容", "uri", uri);
    }
}
