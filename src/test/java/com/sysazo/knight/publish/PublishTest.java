/*
 * Drives the skill publish and edit screens, their category and city choosers, the photo grids and
 * the profile edit screen through Robolectric, then checks what reached AppBackend and
 * StubServers. Each test starts logged in with a known location from setUp and ends logged out in
 * tearDown. Chooser screens are built by hand from the intent the screen under test started, and
 * their result is fed back with returnResult. Picked photos arrive as new intents built by picked.
 * Because StubServers keeps uploads across tests, upload checks compare against a count taken at
 * the start.
 */
package com.sysazo.knight.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.sysazo.knight.login.LoginTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronex.mgevent.MGEvent;
import com.squareup.otto.Subscribe;
import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.index.act.CategoryListAct;
import com.sysazo.knight.index.data.CategoryListData;
import com.sysazo.knight.profile.act.EditProfileAct;
import com.sysazo.knight.profile.act.MyProfileAct;
import com.sysazo.knight.profile.data.PickerImgData;
import com.sysazo.knight.profile.widget.SkillItemView;
import com.sysazo.knight.profile.widget.draggridview.CoolDragAndDropGridView;
import com.sysazo.knight.publish.act.ChooseCategoryAct;
import com.sysazo.knight.publish.act.CityListAct;
import com.sysazo.knight.publish.act.EditSkillAct;
import com.sysazo.knight.publish.act.PublishSkillAct;
import com.sysazo.knight.publish.widget.ContactListAdapter;
import com.sysazo.knight.widget.KNSingleChoiceDialog;
import com.sysazo.knight.login.LoginTest;
import com.cyvolia.knsdk.widget.KNListView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppBackend;
import stubserver.StubServers;

/**
 * Publishing and editing a skill, with the category and city pickers, the photo grid and
 * the upload queue, against the stand-in backend and image host. Photos come back from the picker
 * the way ImagePickerAct sends them: an ACTION_VIEW kksh://post (or editskill) intent with
 * selection_imgs, delivered to the open screen's onNewIntent.
 */
@RunWith(AppTestRunner.class)
public class PublishTest {
    private AppBackend backend;
    private Application app;
    private AppBackend.User me;

    @Before
    public void setUp() throws Exception {
        // The backend is seeded with a place before login, and the test waits for a location
        // because the publish screen fills its city from it; the first test expects 上海 there.
        backend = LoginTest.servers();
        LoginTest.atSeedPlace(backend);
        app = RuntimeEnvironment.getApplication();
        me = LoginTest.logIn(app, backend, "13800000002");
        await(() -> KNApp.lbsManager.currentLocation != null);
    }

    @After
    public void tearDown() {
        // Logging out here keeps the next test's logIn from finding a session left over.
        KNUserManager.getInstance(app).logoutComplete();
    }

    /**
     * Runs main-looper tasks that fall due within the next ms milliseconds, so delayed posts such
     * as layout or list refreshes happen without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Consumes one started intent per call, so two calls in a row return two different starts, and
     * it fails if the screen started nothing or started a different class.
     */
    private Intent nextStarted(String screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen, intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The profile's skill rows: "title price". */
    private static List<String> skillRows(Activity profile) {
        ViewGroup rows = (ViewGroup) profile.findViewById(R.id.ability_container);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof SkillItemView) {
                shown.add(text(rows.getChildAt(i), R.id.skill_title) + " " + text(rows.getChildAt(i), R.id.skill_price));
            }
        }
        return shown;
    }

    /**
     * Assumes the latest toast's view is a TextView; it fails with a cast error if the app shows a
     * toast with any other view.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Photos as the picker hands them on: files on the device, sent back to the screen's link. */
    private Intent picked(String link, int count) throws Exception {
        // Each photo is a real 8x8 PNG in the cache directory, named with System.nanoTime so that
        // two photos made in one loop get different paths.
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            File file = new File(app.getCacheDir(), "pick" + System.nanoTime() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getPath();
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("selection_imgs", new PickerImgData(paths));
    }

    /** Opens the chooser the publish screen asked for, lets the test pick, and hands its result back. */
    private void returnResult(Activity publish, Intent request, Activity chooser) {
        // The chooser must already be finishing, which it only is after a pick; the result it set
        // is then delivered to the publish screen as the answer to that same request.
        assertTrue(chooser.isFinishing());
        shadowOf(publish).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private void chooseCategory(PublishSkillAct publish, String title) throws Exception {
        publish.findViewById(R.id.category_name).performClick();
        Intent request = nextStarted(ChooseCategoryAct.class.getName());
        // The chooser is built from the exact intent the publish screen started, so it sees the
        // same extras and the result matches the request.
        ChooseCategoryAct chooser = Robolectric.buildActivity(ChooseCategoryAct.class, request).setup().get();
        final android.support.v7.widget.RecyclerView tiles = (android.support.v7.widget.RecyclerView) chooser.findViewById(R.id.category_container);
        await(() -> tiles.getAdapter() != null);
        // The adapter can be set before the tiles are laid out; idling lets the RecyclerView
        // create its children before the loop reads them.
        idle(100);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView tile = (TextView) tiles.getChildAt(i).findViewById(R.id.text_content);
            if (tile.getText().toString().equals(title)) {
                tile.performClick();
            }
        }
        // If no tile matched the title, nothing finished the chooser and the assertion inside
        // returnResult fails.
        returnResult(publish, request, chooser);
    }

    private static String pickCity(CityListAct chooser, int position) {
        ListView list = (ListView) chooser.findViewById(R.id.city_list);
        // The position counts the list's header rows, so callers add getHeaderViewsCount to an
        // adapter position; the view is null because the click handler is only given the position.
        list.performItemClick(null, position, position);
        assertTrue(chooser.isFinishing());
        return shadowOf(chooser).getResultIntent().getStringExtra(CityListAct.CITY_CHOSEN);
    }

    @Test
    public void publishingWithPhotosACategoryAndAUnitCreatesTheSkillListedInItsCategoryAndOpensTheProfile() throws Exception {
        // Baseline for the shared upload store, so the later check counts only this test's two
        // photos.
        int uploads = StubServers.uploads().count();
        ActivityController<PublishSkillAct> controller = Robolectric.buildActivity(PublishSkillAct.class).setup();
        PublishSkillAct publish = controller.get();
        assertEquals("上海", text(publish, R.id.selected_city));
        ((TextView) publish.findViewById(R.id.skill_name)).setText("街头摄影");
        ((TextView) publish.findViewById(R.id.price)).setText("99.999");
        assertEquals("99.99", text(publish, R.id.price));
        ((TextView) publish.findViewById(R.id.publish_desc)).setText("外滩取景");
        chooseCategory(publish, "摄影");
        assertEquals("摄影", text(publish, R.id.category_name));
        publish.findViewById(R.id.unit_name).performClick();
        KNSingleChoiceDialog units = (KNSingleChoiceDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the unit dialog is 小时, the unit later stored on the skill and shown in the
        // profile row.
        units.mChoiceList.performItemClick(null, 0, 0);
        assertEquals("小时", text(publish, R.id.unit_name));

        // Two photos delivered through onNewIntent give the grid three children, one more than the
        // photos.
        controller.newIntent(picked("kksh://post", 2));
        ViewGroup grid = (ViewGroup) publish.findViewById(R.id.img_grid);
        idle(10);
        assertEquals(3, grid.getChildCount());
        publish.findViewById(R.id.publish_btn).performClick();
        // The progress layer must show at once, while the uploads and the create request are still
        // running.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.progress_ly).getVisibility());
        await(publish::isFinishing);

        assertEquals("发布成功", toast());
        ActivityController<MyProfileAct> profile = Robolectric.buildActivity(MyProfileAct.class,
                nextStarted(MyProfileAct.class.getName())).setup();
        await(() -> skillRows(profile.get()).contains("街头摄影 ¥99.99/小时"));
        profile.destroy();
        List<AppBackend.Skill> skills = backend.skillsOf(me.userId);
        // The newest skill is taken as the last entry, so this relies on skillsOf listing skills
        // in creation order.
        AppBackend.Skill skill = skills.get(skills.size() - 1);
        assertEquals(Arrays.asList("街头摄影", "外滩取景", "小时", "上海"), Arrays.asList(skill.title, skill.desc, skill.unit, skill.region));
        assertEquals(99.99, skill.price, 0.001);
        // Type 3 is the id of the 摄影 category, the same id the category list below is opened with.
        assertEquals(3, skill.type);
        // Exactly two new uploads, one per photo, and each image path saved on the skill must
        // resolve to one of them.
        assertEquals(uploads + 2, StubServers.uploads().count());
        assertEquals(2, skill.images.size());
        for (String img : skill.images) {
            assertNotNull(img, StubServers.uploads().get(img));
        }

        CategoryListAct category = Robolectric.buildActivity(CategoryListAct.class,
                new Intent().putExtra("categoryId", "3").putExtra("categoryName", "摄影")).setup().get();
        // Gives the category list time for its first load before polling its rows.
        idle(500);
        final ListView providers = ((KNListView) category.findViewById(R.id.listview)).getRefreshableView();
        final List<String> names = new ArrayList<>();
        await(() -> {
            // KNListView wraps its list in a HeaderViewListAdapter, so the rows are read from the
            // wrapped adapter; before it is set the poll simply returns false.
            ListAdapter rows = providers.getAdapter() == null ? null : ((HeaderViewListAdapter) providers.getAdapter()).getWrappedAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                names.add(((CategoryListData.Item) rows.getItem(i)).getUname());
            }
            return names.contains(me.uname);
        });
    }

    @Test
    public void eachMissingFieldShowsItsTipAndNothingIsSent() throws Exception {
        int skills = backend.skillsOf(me.userId).size();
        int uploads = StubServers.uploads().count();
        ActivityController<PublishSkillAct> controller = Robolectric.buildActivity(PublishSkillAct.class).setup();
        PublishSkillAct publish = controller.get();
        // A photo and a category are supplied first so that only the fields in the table can
        // trigger a tip.
        controller.newIntent(picked("kksh://post", 1));
        chooseCategory(publish, "家教");
        // Each row sets a field, then, when a tip is given, taps publish and expects that toast;
        // rows with null only fill the field so the next check can be reached. The order matters
        // because each tip shows only once every earlier field is valid, for example price 0 gives
        // its own tip before 50 is entered.
        Object[][] steps = {
                {R.id.skill_name, "", "请输入技能名称"},
                {R.id.skill_name, "英语家教", "请输入价格"},
                {R.id.price, "0", "价格不能为0"},
                {R.id.price, "50", null},
                {R.id.unit_name, "", "请选择单位"},
                {R.id.unit_name, "次", null},
                {R.id.selected_city, "", "请选择服务区域"}};
        for (Object[] step : steps) {
            ((TextView) publish.findViewById((Integer) step[0])).setText((String) step[1]);
            if (step[2] != null) {
                publish.findViewById(R.id.publish_btn).performClick();
                assertEquals(step[2], toast());
            }
        }
        // A fresh screen with name and price set but no category and no unit shows the category
        // tip, so the category is checked before the unit.
        ActivityController<PublishSkillAct> second = Robolectric.buildActivity(PublishSkillAct.class).setup();
        ((TextView) second.get().findViewById(R.id.skill_name)).setText("英语家教");
        ((TextView) second.get().findViewById(R.id.price)).setText("50");
        second.get().findViewById(R.id.publish_btn).performClick();
        assertEquals("请选择分类", toast());
        // The real sleep plus idling gives any request that might have been started time to land,
        // so unchanged skill and upload counts show nothing was sent.
        Thread.sleep(200);
        idle(100);
        assertEquals(skills, backend.skillsOf(me.userId).size());
        assertEquals(uploads, StubServers.uploads().count());
        assertEquals(View.GONE, publish.findViewById(R.id.progress_ly).getVisibility());
    }

    /**
     * Otto subscriber that records the action of every Intent posted on the MGEvent bus while it
     * is registered.
     */
    public static class EditEvents {
        final List<String> actions = new ArrayList<>();

        @Subscribe
        public void on(Intent intent) {
            actions.add(intent.getAction());
        }
    }

    @Test
    public void editingThePriceAndAPhotoSavesThemAndTellsTheProfile() throws Exception {
        AppBackend.Skill skill = backend.skillsOf(me.userId).get(0);
        // The seeded skill holds one image, so after this add it has two, the grid shows three
        // children, and kept is the added path.
        skill.images.add("/img/u2.png");
        String kept = skill.images.get(1);
        EditEvents events = new EditEvents();
        // Registered before the profile opens so that no event from the edit is missed; the
        // finally block unregisters it so later tests are not affected.
        MGEvent.register(events);
        ActivityController<MyProfileAct> profile = Robolectric.buildActivity(MyProfileAct.class,
                new Intent().putExtra("userId", me.userId)).setup();
        try {
            // The profile row shows the seeded price of 200 per hour before any edit.
            await(() -> skillRows(profile.get()).contains(skill.title + " ¥200/小时"));
            ActivityController<EditSkillAct> controller = Robolectric.buildActivity(EditSkillAct.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://editskill?skillId=" + skill.skillId))).setup();
            EditSkillAct edit = controller.get();
            final ViewGroup grid = (ViewGroup) edit.findViewById(R.id.img_grid);
            await(() -> grid.getChildCount() == 3);
            assertEquals(skill.title, text(edit, R.id.skill_name));
            assertEquals("健身", text(edit, R.id.category_name));
            assertEquals("200", text(edit, R.id.price));
            assertEquals("小时", text(edit, R.id.unit_name));
            assertEquals("上海", text(edit, R.id.selected_city));

            ((TextView) edit.findViewById(R.id.price)).setText("180");
            // Deleting the first photo and picking one new one keeps the grid at three children:
            // the kept photo, the new one and one more child.
            grid.getChildAt(0).findViewById(R.id.delete_btn).performClick();
            controller.newIntent(picked("kksh://editskill", 1));
            idle(10);
            assertEquals(3, grid.getChildCount());
            edit.findViewById(R.id.publish_btn).performClick();
            await(edit::isFinishing);

            assertEquals("修改成功", toast());
            // Exactly one event was posted, which is the signal the profile relies on to refresh
            // its row to 180.
            assertEquals(Arrays.asList("edit_skill_success"), events.actions);
            await(() -> skillRows(profile.get()).contains(skill.title + " ¥180/小时"));
            assertEquals(180, skill.price, 0.001);
            assertEquals(2, skill.images.size());
            // The kept image moves to index 0 and the new upload follows it, while unit and type
            // stay as seeded because only price and photos were changed.
            assertEquals(kept, skill.images.get(0));
            assertNotNull(StubServers.uploads().get(skill.images.get(1)));
            assertEquals("小时", skill.unit);
            assertEquals(2, skill.type);
        } finally {
            MGEvent.unregister(events);
            profile.destroy();
        }
    }

    @Test
    public void aCityFromTheIndexListOrTheHotListReturnsToThePublishScreen() throws Exception {
        ActivityController<PublishSkillAct> controller = Robolectric.buildActivity(PublishSkillAct.class).setup();
        PublishSkillAct publish = controller.get();
        // The locate button opens the city chooser for a result, the same flow that chooseCategory
        // uses for categories.
        publish.findViewById(R.id.locate_btn).performClick();
        Intent request = nextStarted(CityListAct.class.getName());
        CityListAct chooser = Robolectric.buildActivity(CityListAct.class, request).setup().get();
        final ListView list = (ListView) chooser.findViewById(R.id.city_list);
        await(() -> list.getAdapter() != null);
        // The first row the list hands out shows 上海, the located city.
        assertEquals("上海", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cityName)).getText().toString());
        ContactListAdapter cities = (ContactListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Object> sections = Arrays.asList(cities.getSections());
        // The sections start with the hot list and then the letters in order, so letter positions
        // come from getPositionForSection rather than fixed offsets.
        assertEquals(Arrays.asList("热门城市", "B", "C", "D"), sections.subList(0, 4));
        int letterN = cities.getPositionForSection(sections.indexOf("N"));
        View row = cities.getView(letterN, null, list);
        // The first city under a letter shows the section header, which marks it as the start of
        // N.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sectionTextView).getVisibility());
        assertEquals("南京", pickCity(chooser, list.getHeaderViewsCount() + letterN));
        returnResult(publish, request, chooser);
        assertEquals("南京", text(publish, R.id.selected_city));

        publish.findViewById(R.id.locate_btn).performClick();
        request = nextStarted(CityListAct.class.getName());
        chooser = Robolectric.buildActivity(CityListAct.class, request).setup().get();
        final ListView hot = (ListView) chooser.findViewById(R.id.city_list);
        await(() -> hot.getAdapter() != null);
        // Position 2 past the headers falls in the hot list, whose third entry is 广州.
        assertEquals("广州", pickCity(chooser, hot.getHeaderViewsCount() + 2));
        returnResult(publish, request, chooser);
        assertEquals("广州", text(publish, R.id.selected_city));
    }

    /**
     * The event is placed at the centre of the target view, using its bounds inside the grid, and
     * every event shares one down time so the grid sees them as a single gesture; recycling hands
     * the event back to the pool.
     */
    private static void touch(View grid, long down, int action, View at) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingAPhotoReordersThePhotosAndTheSavedOrderFollows() throws Exception {
        me.images.add("/img/u1.png");
        me.images.add("/img/u3.png");
        EditProfileAct edit = Robolectric.buildActivity(EditProfileAct.class).setup().get();
        final CoolDragAndDropGridView grid = (CoolDragAndDropGridView) edit.findViewById(R.id.img_grid);
        // Three photos plus the add tile give four children.
        await(() -> grid.getChildCount() == 4);
        idle(100);
        View first = grid.getChildAt(0), third = grid.getChildAt(2), add = grid.getChildAt(3);
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, first);
        // Holding past the long-press timeout starts the drag; without it the move would be read
        // as a plain touch.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(grid, down, MotionEvent.ACTION_MOVE, third);
        // The add tile takes no photo: dropping on it keeps the last photo it may take.
        touch(grid, down, MotionEvent.ACTION_MOVE, add);
        touch(grid, down, MotionEvent.ACTION_UP, add);
        idle(10);

        edit.findViewById(R.id.btn_right).performClick();
        await(edit::isFinishing);
        // The first photo is moved past the third and dropped on the add tile, so it lands in the
        // last photo slot; with u1 and u3 appended after the seeded photo, the saved order is u1,
        // u3, u2.
        assertEquals(Arrays.asList("/img/u1.png", "/img/u3.png", "/img/u2.png"), me.images);
    }
}
