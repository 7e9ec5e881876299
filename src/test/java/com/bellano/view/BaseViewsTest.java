/*
 * Drives three custom views inside a bare Robolectric activity and checks what they show and
 * report. It covers the paging banner's change and click callbacks, the recycler banner's item
 * sizing, its scrolling and the link it opens, and how the avatar view splits two to nine avatars
 * into rows. Each banner test sets the timer counter to zero so a page turns on every timer tick.
 * It then waits in wall-clock time while idling the main looper, and a finally block restores the
 * counter and stops the timer even when the wait times out.
 */
package com.bellano.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bellano.model.ImageData;
import com.bellano.view.custom.ScrollRecyclerView;
import com.sysazo.knight.AppTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The base views (base.md §1 jobs 10–12): the two banners and the group avatar grid (the location
 * picker is tested through its web plugin, WebScreenTest).
 */
@RunWith(AppTestRunner.class)
public class BaseViewsTest {

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own freshly
     * set-up activity.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    private void show(View content) {
        // The fixed 1080×600 size gives the views real dimensions, and idling the main looper lets
        // layout and posted work finish before child positions are read.
        act.setContentView(content, new ViewGroup.LayoutParams(1080, 600));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageData image(int w, int h, String link) {
        // Each entry carries only a size, a link and a drawable resource from the app; the banners
        // read these fields.
        ImageData d = new ImageData();
        d.w = w;
        d.h = h;
        d.link = link;
        d.imgRes = com.sysazo.knight.R.drawable.icon_default_avatar;
        return d;
    }

    @Test
    public void autoScrollBannerPagesAndReportsClicks() throws Exception {
        AutoScrollViewBanner banner = new AutoScrollViewBanner(act);
        final List<Integer> changes = new ArrayList<>();
        final List<Integer> clicks = new ArrayList<>();
        // The change listener records only the new index, and the click listener records the index
        // it is given.
        banner.setOnChangeListener((last, cur) -> changes.add(cur));
        banner.setOnItemClickListener(clicks::add);
        banner.initData(Arrays.asList(image(2, 1, ""), image(2, 1, ""), image(2, 1, "")));
        banner.setTimerCounter(0); // a flip each timer tick (500 ms) instead of each 6.5 s
        try {
            show(banner);
            // Waits up to 5 s of real time, idling the looper and sleeping 20 ms between passes,
            // and stops as soon as two changes have been seen.
            for (long end = System.currentTimeMillis() + 5000; changes.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            banner.setTimerCounter(12);
            banner.stopFlipperTimer();
        }
        // Only the first two changes are compared, because further ticks may have added more
        // before the timer stopped.
        assertEquals(Arrays.asList(0, 1), changes.subList(0, 2)); // shown first, then the next image
        ViewPager pager = (ViewPager) banner.findViewById(R.id.auto_scroll_banner);
        // A second of looper time lets the page's slide finish, so the pager's scroll offset rests
        // on a page boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // a frame after the page's slide has ended
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page on screen, so
            // only that page is clicked and the single reported index must equal getCurIndex.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(Arrays.asList(banner.getCurIndex()), clicks);
    }

    /** The first shown item and its left edge. */
    private static String where(ScrollRecyclerView list) {
        // Joins the position with the pixel offset so that a partial scroll inside the first item
        // also changes the string, for example 0@0 becoming 0@-40.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() + "@" + list.getChildAt(0).getLeft();
    }

    @Test
    public void scrollRecyclerBannerSizesItemsScrollsAndOpensTheLink() throws Exception {
        ScrollRecyclerBanner banner = new ScrollRecyclerBanner(act);
        // An empty list is refused with false, while the two-entry list below is accepted.
        assertFalse(banner.setData(new ArrayList<ImageData>()));
        // The first image is 270×135, a 2:1 ratio, which produces the doubled width asserted
        // below; the second image is square.
        assertTrue(banner.setData(Arrays.asList(image(270, 135, "kksh://skill?id=1"), image(135, 135, "kksh://skill?id=2"))));
        // The timer is stopped before showing, so the first item does not move while its size is
        // measured.
        banner.stopFlipperTimer();
        show(banner);
        ScrollRecyclerView list = (ScrollRecyclerView) banner.findViewById(R.id.recycler_view);
        View first = list.getChildAt(0);
        int height = first.getHeight();
        // 135 dp high, width in the image's proportion
        assertEquals(2 * height, first.getWidth());
        String before = where(list);
        banner.setTimerCounter(0); // a flip each timer tick (500 ms) instead of each 5 s
        try {
            banner.reStartBanner();
            // Polls until the first visible item or its offset changes, advancing looper time 100
            // ms per pass for up to 5 s of real time.
            for (long end = System.currentTimeMillis() + 5000; where(list).equals(before)
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            banner.stopFlipperTimer();
            banner.setTimerCounter(9);
        }
        assertFalse(where(list).equals(before));
        // After the scroll the front child can be either entry, so only the prefix the two links
        // share is asserted.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertTrue(opened.getDataString(), opened.getDataString().startsWith("kksh://skill?id="));
    }

    @Test
    public void groupAvatarViewPutsTheShortRowOnTop() {
        // One view is reused for every count, so the expected string holds only if each call
        // replaces the rows of the previous call.
        GroupAvatarView view = new GroupAvatarView(act);
        StringBuilder rows = new StringBuilder();
        for (int n = 2; n <= 9; n++) {
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                urls.add("http://www.imagehost.example/img/" + i + ".png");
            }
            view.setAvatarUrls(urls);
            for (int r = 0; r < view.getChildCount(); r++) {
                // Each count adds a space and then its row sizes joined by commas; five avatars
                // give two rows of 2 and 3, written as " 2,3".
                rows.append(r == 0 ? " " : ",").append(((LinearLayout) view.getChildAt(r)).getChildCount());
            }
        }
        // In every group the first row holds the remainder and the later rows are full, so seven
        // avatars give rows of 1, 3 and 3.
        assertEquals(" 2 1,2 2,2 2,3 3,3 1,3,3 2,3,3 3,3,3", rows.toString());
    }
}
