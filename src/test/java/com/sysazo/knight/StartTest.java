/*
 * Robolectric tests for the app's start: the splash and guide flow, the main screen's home, nearby
 * and mine tabs, the category list, category tiles with links, and push links. setUp points at the
 * AppBackend from LoginTest and places the device at the seed's place. Tests advance the shadow
 * main-looper clock with idle and wait with LoginTest.await for loads that run off the main
 * thread. The list helpers unwrap header adapters, so counts are data rows only. The class has no
 * tearDown, so a test that logs in logs out itself.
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
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolia.knsdk.widget.KNListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNMainAct;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.index.act.CategoryListAct;
import com.sysazo.knight.index.adapter.CategoryListAdapter;
import com.sysazo.knight.index.data.CategoryListData;
import com.sysazo.knight.index.data.IndexHomeData;
import com.sysazo.knight.index.widget.IndexHomeCategoryView;
import com.sysazo.knight.init.act.GuidePageAct;
import com.sysazo.knight.init.act.SplashAct;
import com.sysazo.knight.login.LoginTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.AppBackend;

/**
 * The app's start: launch, guide, the main screen's tabs and links, and the category list,
 * against the stand-in backend and the location stand-in (its fix: the seed's place).
 */
@RunWith(AppTestRunner.class)
public class StartTest {
    /**
     * Package prefix for screens that are checked by class name instead of imported.
     */
    private static final String KNIGHT = "com.sysazo.knight.";
    private AppBackend backend;
    private Application app;

    @Before
    public void setUp() {
        backend = LoginTest.servers();
        // Gives the location provider a fix at the seed's place, which the nearby tab uses.
        LoginTest.atSeedPlace(backend);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the shadow clock by ms, running main-looper tasks posted with delays up to then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Unwraps a HeaderViewListAdapter, so positions and counts cover data rows only, without
     * header or footer rows.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Yields 0 while the list has no adapter yet, so awaits can poll before the first load.
     */
    private static int count(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** Scrolls to the list's end as a user does, which asks for the next page. */
    private static void scrollToEnd(KNListView view) {
        ListView list = view.getRefreshableView();
        // Selecting the last row and idling lays out the end of the list. The scroll-idle callback
        // is then called by hand on the KNListView, which is its own scroll listener, since no
        // real gesture happens.
        list.setSelection(list.getCount() - 1);
        idle(20);
        ((AbsListView.OnScrollListener) view).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each home row holds a list of cards; the names of all cards across all rows are gathered in
     * order.
     */
    private static List<String> homeNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            for (IndexHomeData.Item item : (List<IndexHomeData.Item>) rows(list).getItem(i)) {
                names.add(item.getUname());
            }
        }
        return names;
    }

    @Test
    public void firstLaunchShowsTheGuideOnceThenLoginAndLaterLaunchesOpenTheMainScreen() throws Exception {
        // Announcing version 9 makes the fetched config report needUpdate.
        backend.publishUpdate(9, "http://www.app-host.example/knight.apk", "新版本", "更新说明");
        KNApp.configData = null;
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        await(() -> KNApp.configData != null);
        assertTrue(KNApp.configData.needUpdate);
        // Two seconds of clock covers the splash delay before it routes to the guide.
        idle(2000);
        Intent guideIntent = nextStarted(app);
        assertEquals(GuidePageAct.class.getName(), target(guideIntent));
        assertTrue(splash.isFinishing());

        GuidePageAct guide = Robolectric.buildActivity(GuidePageAct.class, guideIntent).setup().get();
        // The ViewPager is the first child of the R.id.pager container.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.pager)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // Page index 3 is the last of the 4 pages; the loop keeps the last laid-out page that has
        // a click listener, the one that goes on to login.
        pager.setCurrentItem(3, false);
        idle(10);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                last = pager.getChildAt(i);
            }
        }
        last.performClick();
        Intent login = nextStarted(app);
        assertEquals(KNIGHT + "login.act.LoginAct", target(login));
        // The login screen is opened with request code 1000.
        assertEquals(1000, login.getIntExtra("request_code", -1));
        assertTrue(guide.isFinishing());

        // A second launch skips the guide and opens the main screen, so the guide shows only once.
        Robolectric.buildActivity(SplashAct.class).setup();
        idle(2000);
        assertEquals(KNMainAct.class.getName(), target(nextStarted(app)));
    }

    @Test
    public void homeTabListsCategoriesAndCardsReloadsLoadsMoreAndOpensCategoriesAndProfiles() throws Exception {
        KNMainAct main = Robolectric.buildActivity(KNMainAct.class).setup().get();
        idle(1000);
        KNListView view = (KNListView) main.findViewById(R.id.listview);
        final ListView list = view.getRefreshableView();
        // The first page fills 2 rows; scrolling to the end loads the next page, for 4 rows.
        await(() -> count(list) == 2);
        assertEquals("陪聊", ((TextView) main.findViewById(R.id.category_item0).findViewById(R.id.name)).getText().toString());
        assertEquals(Arrays.asList(null, "林小雨", "张健"), homeNames(list).subList(0, 3));

        scrollToEnd(view);
        await(() -> count(list) == 4);

        // Tapping the shown tab again reloads it from the first page.
        AppBackend.Place place = backend.defaultPlace();
        // A new user with a skill in the same city, so a reload from the first page must show
        // them.
        AppBackend.User added = backend.addUser("13900000009", "新人", 1, 19950101, place.lat, place.lng, place.city);
        backend.addSkill(added.userId, "插花", 1, 50, "次", "", place.city);
        main.findViewById(R.id.tab_home).performClick();
        await(() -> count(list) == 2 && homeNames(list).contains("新人"));

        main.findViewById(R.id.home_card1).performClick();
        // After the reload the new user is the second card, home_card1, and tapping it passes
        // their id.
        assertEquals(added.userId, nextStarted(app).getStringExtra("userId"));

        Thread.sleep(510); // the cards' and tiles' double-tap guard counts real time
        main.findViewById(R.id.category_item1).performClick();
        Intent category = nextStarted(app);
        assertEquals(CategoryListAct.class.getName(), target(category));
        // The second tile, category_item1, carries categoryId 2, whose list is titled 健身.
        assertEquals("2", category.getStringExtra("categoryId"));
        CategoryListAct categoryList = Robolectric.buildActivity(CategoryListAct.class, category).setup().get();
        assertEquals("健身", ((TextView) categoryList.findViewById(R.id.middle_text)).getText().toString());
        idle(500);
        final ListView providers = ((KNListView) categoryList.findViewById(R.id.listview)).getRefreshableView();
        await(() -> count(providers) > 0);
        assertEquals(1, count(providers));
        CategoryListData.Item trainer = (CategoryListData.Item) rows(providers).getItem(0);
        assertEquals("张健", trainer.getUname());
        idle(10);
        // Child 1 is used because child 0 is the list's header, so the first data row is at child
        // 1.
        providers.getChildAt(1).findViewById(R.id.root).performClick();
        Intent profile = nextStarted(app);
        assertEquals(KNIGHT + "profile.act.MyProfileAct", target(profile));
        assertEquals(trainer.getUserId(), profile.getStringExtra("userId"));

    }

    @Test
    public void categoryTileWithALinkOpensTheLink() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A tile with a linkUrl opens that web page, and the item listener is never called.
        List<IndexHomeData.Category> categories = new Gson().fromJson(
                "[{\"categoryId\":\"1\",\"title\":\"活动\",\"linkUrl\":\"http://www.app.example/webapp/sklist\"}]",
                new TypeToken<List<IndexHomeData.Category>>() {}.getType());
        final boolean[] listed = {false};
        IndexHomeCategoryView tiles = new IndexHomeCategoryView(activity, categories, new IndexHomeCategoryView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String categoryId, String categoryName) {
                listed[0] = true;
            }
        });
        tiles.findViewById(R.id.category_item0).performClick();
        assertEquals(web("http://www.app.example/webapp/sklist"), target(nextStarted(app)));
        assertFalse(listed[0]);
    }

    @Test
    public void nearbyTabListsPeopleNearTheFixAndOpensTheTappedOne() throws Exception {
        KNMainAct main = Robolectric.buildActivity(KNMainAct.class).setup().get();
        idle(10);
        main.findViewById(R.id.tab_near).performClick();
        idle(1000);
        KNListView view = (KNListView) main.findViewById(R.id.list);
        final ListView list = view.getRefreshableView();
        // The first page holds AppBackend.PAGE people; scrolling to the end brings the total to 7.
        await(() -> count(list) == AppBackend.PAGE);
        scrollToEnd(view);
        await(() -> count(list) == 7);
        for (int i = 0; i < count(list); i++) {
            CategoryListData.Item person = (CategoryListData.Item) rows(list).getItem(i);
            // Every listed person has a distance, and 北京老周 is never among them.
            assertFalse(person.getUname(), person.getDistance().isEmpty() || person.getUname().equals("北京老周"));
        }

        idle(10);
        // Position 1 counts the header, so it is data item 0, whose user id the started profile
        // must carry.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(((CategoryListData.Item) rows(list).getItem(0)).getUserId(), nextStarted(app).getStringExtra("userId"));
    }

    @Test
    public void nearbyTabWithoutALocationToastsAndSendsNoRequest() throws Exception {
        // With no location properties and no cached location the app has no fix.
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
        // Someone at (0, 0) + a little: a request made without a fix would list them.
        backend.addUser("13900000010", "零点", 2, 19980101, 0.0001, 0.0001, "");
        KNMainAct main = Robolectric.buildActivity(KNMainAct.class).setup().get();
        idle(10);
        KNApp.lbsManager.currentLocation = null;
        main.findViewById(R.id.tab_near).performClick();
        idle(10);
        // Each of the two taps toasts once, so 2 toasts are expected.
        main.findViewById(R.id.tab_near).performClick();
        idle(1000);
        // Real time passes before the last idle, so any delayed request would have run by then.
        Thread.sleep(300);
        idle(10);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("定位失败，请稍后重试", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // No request is made without a fix, so the list stays empty and never shows the user
        // placed near (0, 0).
        assertEquals(0, count(((KNListView) main.findViewById(R.id.list)).getRefreshableView()));
    }

    @Test
    public void mineTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        AppBackend.User me = LoginTest.logIn(app, backend, "13800000002");
        // Two liked users give the favourite count of 2.
        me.likes.add(backend.userByMobile("13800000001").userId);
        me.likes.add(backend.userByMobile("13800000003").userId);
        try {
            KNMainAct main = Robolectric.buildActivity(KNMainAct.class).setup().get();
            idle(10);
            main.findViewById(R.id.tab_mine).performClick();
            idle(10);
            final View mine = main.getFragmentManager().findFragmentByTag("kksh://indexmy").getView();
            await(() -> text(mine, R.id.head_name).length() > 0);
            assertEquals(me.uname, text(mine, R.id.head_name));
            assertEquals(me.uname, text(mine, R.id.middle_text));
            assertEquals("2", text(mine, R.id.my_favirout_count));
            assertEquals("0", text(mine, R.id.my_bought_count));
            Calendar now = Calendar.getInstance();
            // The year minus 1990, less 1 while the month times 100 plus the day is below 806; for
            // example month 3, day 1 gives 301 < 806, so 1 is taken off.
            int age = now.get(Calendar.YEAR) - 1990 - ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < 806 ? 1 : 0);
            assertEquals(String.valueOf(age), text(mine, R.id.age_gender));
            ViewGroup certs = (ViewGroup) mine.findViewById(R.id.verify_container);
            assertEquals(1, certs.getChildCount());
            assertEquals("实名认证", ((TextView) certs.getChildAt(0)).getText().toString());

            // Each row pairs a view id name, looked up at run time with getIdentifier, with the
            // expected target class or web page.
            String[][] routes = {
                    {"left_btn", KNIGHT + "profile.act.SettingAct"},
                    {"btn_right", KNIGHT + "profile.act.EditProfileAct"},
                    {"publish_ability", KNIGHT + "publish.act.PublishSkillAct"},
                    {"ability_verify", web("http://www.app.example/webapp/sklist")},
                    {"my_purse", web("https://f.brivazo.com/pocket/balance?theme=green")},
                    {"bought_btn", KNIGHT + "order.act.BuyerOrderListAct"},
                    {"sold_btn", KNIGHT + "order.act.SellerOrderListAct"},
                    {"favourite_btn", KNIGHT + "profile.act.MyFavouriteAct"},
                    {"newbie_guide", web("http://www.app.example/webapp/userguide")},
                    {"profile_btn", KNIGHT + "profile.act.MyProfileAct"},
                    {"feedbk_btn", web("http://www.app.example/webapp/userfeedback")}};
            for (String[] route : routes) {
                mine.findViewById(app.getResources().getIdentifier(route[0], "id", app.getPackageName())).performClick();
                Intent started = nextStarted(app);
                // The id name is the failure message, so a failing row names the view.
                assertEquals(route[0], route[1], target(started));
                if (route[0].equals("favourite_btn")) {
                    assertEquals(1, started.getIntExtra("type", 0));
                } else if (route[0].equals("profile_btn")) {
                    assertEquals(me.userId, started.getStringExtra("userId"));
                }
            }
        } finally {
            // Logs out in finally, since this class has no tearDown and later tests expect no
            // login.
            KNUserManager.getInstance(app).logoutComplete();
        }
    }

    @Test
    public void pushLinkOpensItsTarget() throws Exception {
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://push?url=" + Uri.encode("kksh://indexnear") + "&id=7"));
        org.robolectric.android.controller.ActivityController<KNMainAct> main = Robolectric.buildActivity(KNMainAct.class, push).setup();
        assertTrue(main.get().findViewById(R.id.tab_near).isSelected());
        assertFalse(main.get().findViewById(R.id.tab_home).isSelected());
        android.app.Fragment home = main.get().getFragmentManager().findFragmentByTag("kksh://indexhome");
        assertTrue(home == null || home.isHidden());

        String page = "http://www.app.example/webapp/userguide";
        // A push link whose target is a web page, sent to the running main screen, opens that
        // page.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://push?url=" + Uri.encode(page) + "&id=8")));
        assertEquals(web(page), target(nextStarted(app)));
    }
}
