/*
 * Runs the profile screens against the app backend under Robolectric, with sessions opened through
 * LoginTest. setUp fetches the backend at its seed state and the application. Each screen built
 * through open is recorded so that tearDown can pause, stop and destroy it before logging the
 * session out. Helpers read texts, the heart drawable's resource id, the skill rows and the
 * favourites names; they also lay out a RecyclerView at 1080 px and poll while advancing the main
 * looper's clock. The tests cover another user's profile, like without a session, skill edit,
 * delete and publish on the own profile, paged favourites lists, and the share panel's targets.
 */
package com.sysazo.knight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sysazo.knight.login.LoginTest.nextStarted;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivazo.mgshare.MGShareManager;
import com.ixronex.mgevent.MGEvent;
import com.cyvolia.knsdk.widget.KNListView;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.index.data.CategoryListData;
import com.sysazo.knight.login.LoginTest;
import com.sysazo.knight.profile.act.MyFavouriteAct;
import com.sysazo.knight.profile.act.MyProfileAct;
import com.sysazo.knight.profile.act.MyProfileImageAct;
import com.sysazo.knight.profile.widget.SkillItemView;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AppBackend;

/**
 * Profiles: another user's profile with like/unlike, photos and a skill to reserve; like
 * without a session; the own profile's skill edit and delete; the favourites lists' paging; the share
 * panel through the share layer.
 */
@RunWith(AppTestRunner.class)
public class ProfileTest {
    /**
     * The backend whose users, likes and skills the tests seed and then check after each action.
     */
    private AppBackend backend;
    private Application app;
    /**
     * Every controller created through open, in order; tearDown pauses, stops and destroys each
     * one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test gets the backend from LoginTest and puts it at its seed place before reading
        // the application.
        backend = LoginTest.servers();
        LoginTest.atSeedPlace(backend);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared first, so the WeChat support setting made by the share test cannot reach a later
        // test, even when that test fails part way.
        System.clearProperty("stub.wechat.supportApi");
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Ends whatever session login opened; it runs for tests without a login too.
        KNUserManager.getInstance(app).logoutComplete();
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs everything that falls due,
        // so delayed posts fire without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Checks before each wait and gives up after 1000 rounds; each round moves the looper
        // clock 10 ms and sleeps 10 ms, so about 10 s of each.
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 1000);
            idle(10); // Picasso's dispatcher counts the clock this moves
            Thread.sleep(10);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int heart(MyProfileAct profile) {
        // Drawables are compared by the resource id they were created from, which is how ico_heart
        // is told apart from ico_red_heart.
        return shadowOf(profile.findViewById(R.id.btn_like).getBackground()).getCreatedFromResId();
    }

    /**
     * Logs in through LoginTest with the given mobile and returns that backend user; the session
     * lasts until tearDown.
     */
    private AppBackend.User login(String mobile) throws Exception {
        return LoginTest.logIn(app, backend, mobile);
    }

    /** Builds a screen; it leaves the event bus when the test ends. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the controller is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The profile screen as KN2Act opens it (home and nearby cards, lists), loaded. */
    private MyProfileAct openProfile(String userId) throws Exception {
        // toProfileAct only issues a start from a throwaway activity, and Robolectric does not
        // launch it. nextStarted takes that intent, so the screen is built exactly as the real
        // navigation would build it.
        KN2Act.toProfileAct(Robolectric.buildActivity(Activity.class).setup().get(), userId);
        final MyProfileAct profile = open(MyProfileAct.class, nextStarted(app));
        // The content container turns visible once the profile has loaded, so that is the
        // condition to wait for.
        await(() -> profile.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static List<SkillItemView> skills(MyProfileAct profile) {
        // The container also holds other views; only SkillItemView children are gathered, in
        // display order.
        ViewGroup container = (ViewGroup) profile.findViewById(R.id.ability_container);
        List<SkillItemView> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SkillItemView) {
                rows.add((SkillItemView) container.getChildAt(i));
            }
        }
        return rows;
    }

    private static RecyclerView layOut(RecyclerView grid) {
        // Exact width and unspecified height let the grid measure every row. Without this layout
        // the RecyclerView would have no child views to click or inspect.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    /** Taps a skill row and waits for the dialog's skill to load. */
    private static View openSkill(final MyProfileAct profile, int row) throws Exception {
        skills(profile).get(row).performClick();
        // Lets the fragment transaction run, so the dialog can be found by its tag.
        idle(10);
        final DialogFragment dialog = (DialogFragment) profile.getFragmentManager().findFragmentByTag("fragment_skill_deatil_dialog");
        // The title stays empty until the dialog's skill has loaded, so a non-empty title marks
        // the end of loading.
        await(() -> text(dialog.getView(), R.id.skill_title).length() > 0);
        return dialog.getView();
    }

    @Test
    public void otherProfileShowsTheUserLikesUnlikesOpensPhotosAndReservesASkill() throws Exception {
        AppBackend.User me = login("13800000002");
        AppBackend.User her = backend.userByMobile("13800000001");
        MyProfileAct profile = openProfile(her.userId);
        assertEquals(her.uname, text(profile, R.id.middle_text));
        Calendar now = Calendar.getInstance();
        // Age from birth year 1995. Today is coded as (MONTH + 1) * 100 + DAY_OF_MONTH, with +1
        // because Calendar months start at 0. One year is taken off while that code is below 312,
        // so a code of 311 subtracts 1 and a code of 312 does not.
        int age = now.get(Calendar.YEAR) - 1995 - ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < 312 ? 1 : 0);
        assertEquals(String.valueOf(age), text(profile, R.id.age_gender));
        assertEquals("举报", text(profile, R.id.btn_right));
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.verify_container)).getChildCount());
        assertEquals(2, skills(profile).size());
        RecyclerView photos = (RecyclerView) profile.findViewById(R.id.image_grid);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals("0", text(profile, R.id.like_count));
        assertEquals(R.drawable.ico_heart, heart(profile));

        profile.findViewById(R.id.btn_like).performClick();
        // The count only changes after the like request answers, so it is polled; the backend must
        // have stored the like as well.
        await(() -> text(profile, R.id.like_count).equals("1"));
        assertEquals(R.drawable.ico_red_heart, heart(profile));
        assertTrue(backend.likes(me.userId, her.userId));
        profile.findViewById(R.id.btn_like).performClick();
        await(() -> text(profile, R.id.like_count).equals("0"));
        assertEquals(R.drawable.ico_heart, heart(profile));
        assertFalse(backend.likes(me.userId, her.userId));

        profile.findViewById(R.id.contact_btn).performClick();
        // Contact starts the talk page through a kksh link that carries the user id.
        assertEquals("kksh://talk?userId=" + her.userId, nextStarted(app).getDataString());

        // Taps the second photo of the laid-out grid; the viewer must receive index 1 as
        // img_default.
        layOut(photos).getChildAt(1).performClick();
        Intent viewer = nextStarted(app);
        assertEquals(1, viewer.getIntExtra("img_default", -1));
        MyProfileImageAct images = Robolectric.buildActivity(MyProfileImageAct.class, viewer).setup().get();
        ViewGroup pager = (ViewGroup) ((ViewGroup) images.findViewById(R.id.image_galley)).getChildAt(0);
        assertEquals(2, viewer.getStringArrayListExtra("img_array").size());
        // The pager's position is taken modulo the photo count of 2, so a pager whose positions
        // repeat the photos still passes if it shows the second photo.
        assertEquals(1, ((android.support.v4.view.ViewPager) pager).getCurrentItem() % 2);

        View skill = openSkill(profile, 0);
        // On another user's skill the self buttons are hidden; reserve starts ReserveOrderAct with
        // that user's first skill id.
        assertEquals(View.GONE, skill.findViewById(R.id.self_btns).getVisibility());
        skill.findViewById(R.id.reserve_btn).performClick();
        Intent reserve = nextStarted(app);
        // The expected class name is built from the package of R, so it follows the app's package.
        assertEquals(R.class.getPackage().getName() + ".order.act.ReserveOrderAct", reserve.getComponent().getClassName());
        assertEquals(backend.skillsOf(her.userId).get(0).skillId, reserve.getStringExtra("reserve_skill_id"));
    }

    @Test
    public void likeWithoutASessionOpensLoginAndSendsNothing() throws Exception {
        MyProfileAct profile = openProfile(backend.userByMobile("13800000001").userId);
        profile.findViewById(R.id.btn_like).performClick();
        // Without a session, the like tap opens the login screen instead of changing anything.
        assertEquals(R.class.getPackage().getName() + ".login.act.LoginAct", nextStarted(app).getComponent().getClassName());
        // Real time and looper time give any sent request a chance to answer; no toast, an
        // unchanged count and the plain heart show that nothing went out.
        Thread.sleep(300);
        idle(10);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("0", text(profile, R.id.like_count));
        assertEquals(R.drawable.ico_heart, heart(profile));
    }

    @Test
    public void ownProfileEditsAndDeletesASkill() throws Exception {
        AppBackend.User me = login("13800000001");
        final MyProfileAct profile = openProfile(me.userId);
        assertEquals("分享", text(profile, R.id.btn_right));
        // On the own profile, share replaces report and the button container is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_container).getVisibility());
        String first = backend.skillsOf(me.userId).get(0).skillId;

        View skill = openSkill(profile, 0);
        assertEquals(View.GONE, skill.findViewById(R.id.reserve_btn).getVisibility());
        skill.findViewById(R.id.edit_btn).performClick();
        // Edit starts the editskill page with the skill id, and reserve is hidden.
        assertEquals("kksh://editskill?skillId=" + first, nextStarted(app).getDataString());

        // The dialog is opened again on the first row before deleting.
        skill = openSkill(profile, 0);
        skill.findViewById(R.id.delete_btn).performClick();
        // After deletion the rows reload; the backend keeps one skill, and it is not the deleted
        // first one.
        await(() -> skills(profile).size() == 1);
        assertEquals(1, backend.skillsOf(me.userId).size());
        assertFalse(first.equals(backend.skillsOf(me.userId).get(0).skillId));
        assertEquals("删除成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // A dismissed dialog no longer has a fragment under its tag.
        assertEquals(null, profile.getFragmentManager().findFragmentByTag("fragment_skill_deatil_dialog"));
        // the reload keeps one spacing decoration on the photo grid: 5 px above each photo
        assertEquals(5, layOut((RecyclerView) profile.findViewById(R.id.image_grid)).getChildAt(0).getTop());
    }

    @Test
    public void ownProfileWithoutSkillsShowsThePromptUntilOneIsPublished() throws Exception {
        AppBackend.User me = login("13800000008");
        final MyProfileAct profile = openProfile(me.userId);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.mine_empty_container).getVisibility());
        // Adding the skill on the backend alone changes nothing on screen; the edit_skill_success
        // event posted on the bus is what makes the profile reload and drop the empty prompt.
        backend.addSkill(me.userId, "钢琴陪练", 4, 100, "小时", "业余十级", "上海");
        MGEvent.getBus().post(new Intent("edit_skill_success"));
        await(() -> skills(profile).size() == 1);
        assertEquals(View.GONE, profile.findViewById(R.id.mine_empty_container).getVisibility());
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // KNListView may wrap the adapter with header and footer rows; the wrapped adapter holds
        // only the data rows that names reads.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // rows(list) is read again each round, because it is null before the first load and
        // returns an empty list then.
        for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
            names.add(((CategoryListData.Item) rows(list).getItem(i)).getUname());
        }
        return names;
    }

    private ListView openFavourites(Intent intent) throws Exception {
        MyFavouriteAct act = open(MyFavouriteAct.class, intent);
        // Moves the looper clock 500 ms before polling for the first page.
        idle(500);
        final ListView list = ((KNListView) act.findViewById(R.id.listview)).getRefreshableView();
        await(() -> names(list).size() > 0);
        return list;
    }

    @Test
    public void favouritesListMyLikesAndWhoLikesMePageByPage() throws Exception {
        AppBackend.User me = login("13800000002");
        // Five liked users, more than one page, so the second page has to load before all of them
        // show.
        for (String mobile : new String[] {"13800000001", "13800000003", "13800000004", "13800000005", "13800000006"}) {
            me.likes.add(backend.userByMobile(mobile).userId);
        }
        backend.userByMobile("13800000008").likes.add(me.userId);

        Intent mine = new Intent(app, MyFavouriteAct.class).putExtra("type", MyFavouriteAct.MY_FAVOURITE);
        final ListView list = openFavourites(mine);
        // The first page holds exactly AppBackend.PAGE names, fewer than the five liked users.
        assertEquals(AppBackend.PAGE, names(list).size());
        // The ListView sits two levels below the KNListView, which listens for its scroll states.
        KNListView view = (KNListView) list.getParent().getParent();
        // Selecting the last row and then reporting an idle scroll state is what makes KNListView
        // ask for the next page.
        list.setSelection(list.getCount() - 1);
        idle(20);
        ((AbsListView.OnScrollListener) view).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> names(list).size() == 5);
        // Five distinct names show that the second page adds the rest without repeating the first
        // page.
        assertEquals(5, new HashSet<>(names(list)).size());

        // type=2 in the kksh URI lists the users who like me, and only the one seeded liker
        // appears.
        Intent likers = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("kksh://favourite?type=2"));
        likers.setClass(app, MyFavouriteAct.class);
        assertEquals("[小白]", names(openFavourites(likers)).toString());
    }

    @Test
    public void sharePanelHandsTheProfileToEachTargetAndTheResultComesBack() throws Exception {
        AppBackend.User me = login("13800000002");
        final List<String> results = new ArrayList<>();
        // Each result is recorded as status, message and target, so whole sequences can be
        // compared.
        MGShareManager.instance(app).addShareResultListener(new MGShareManager.ShareResultListerner() {
            @Override
            public void onResult(int status, String msg, String target) {
                results.add(status + " " + msg + " " + target);
            }
        });
        MyProfileAct profile = openProfile(me.userId);

        // QQ missing: failed, with the reason
        profile.findViewById(R.id.btn_right).performClick();
        // The share panel is the latest popup; shadow_view is visible while it shows and hidden
        // again once a target is tapped.
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.shadow_view).getVisibility());
        panel.getContentView().findViewById(R.id.qq).performClick();
        assertFalse(panel.isShowing());
        assertEquals(View.GONE, profile.findViewById(R.id.shadow_view).getVisibility());
        // Status 1 with an install prompt is reported when no activity answers QQ's send intent.
        assertEquals("[1 请先安装QQ qq]", results.toString());

        // QQ there: its share screen gets title, content and link
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq");
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new android.content.pm.ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.JumpActivity";
        // Registers an activity for the plain-text send intent, so the QQ app counts as installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, qq);
        profile.findViewById(R.id.btn_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
        // The started share intent is addressed to the QQ package with the user's name as subject
        // and the profile link in the text.
        Intent shared = nextStarted(app);
        assertEquals("com.tencent.mobileqq", shared.getPackage());
        assertEquals(me.uname, shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("私人健身指导 http://www.app.example/webapp/sklist?userId=" + me.userId,
                shared.getStringExtra(Intent.EXTRA_TEXT));
        // A handed-off share reports status -1 with an empty message, the second result in the
        // list.
        assertEquals("-1  qq", results.get(1));

        // WeChat: the app answers through WXEntryActivity
        System.setProperty("stub.wechat.supportApi", "570425345");
        profile.findViewById(R.id.btn_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
        final Intent[] answer = new Intent[1];
        // The WeChat answer arrives as an activity start after some delay, so it is polled.
        await(() -> (answer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(new ComponentName(app, WXEntryActivity.class), answer[0].getComponent());
        // Building WXEntryActivity from that intent passes the result to the listener as the third
        // entry.
        Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup();
        assertEquals("-1  weixinFriend", results.get(2));
    }
}
