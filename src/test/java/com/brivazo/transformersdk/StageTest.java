/*
 * Runs the sticker stage end to end under Robolectric. It writes a blue 800x400 photo and a red
 * 60x60 sticker as PNG files into the activity's files directory, then builds the stage from those
 * paths with a filter. It drains the main looper until the build callback has fired and the
 * sticker view is added. It then drags and scales the sticker, checks the saved stage data, and
 * checks the two pictures written by saveSync.
 */
package com.brivazo.transformersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.brivazo.transformersdk.data.StickerData;
import com.brivazo.transformersdk.util.GPUImageFilterUtil;
import com.brivazo.transformersdk.util.ImageOperatorInternal;
import com.sysazo.knight.AppTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The sticker stage (base.md §1 job 19): built from an image file with one sticker and a filter,
 * the sticker moved and scaled, and the two pictures saved.
 */
@RunWith(AppTestRunner.class)
public class StageTest {

    /**
     * Fills a w by h ARGB_8888 bitmap with one colour and returns the path that
     * ImageOperatorInternal.save reports for the PNG under dir; the stage data takes these paths,
     * not bitmaps.
     */
    private static String png(File dir, String name, int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return ImageOperatorInternal.save(name, b, dir.getPath(), Bitmap.CompressFormat.PNG);
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds, running pending main-looper tasks each round and sleeping 5
        // ms between rounds, so work posted back to the main thread gets to run; the loop stops
        // early once done holds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails here with this condition rather
        // than at some later, less telling assertion.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void stageWithAStickerIsEditedAndSavedToTwoFiles() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = act.getFilesDir();
        final Stage stage = new Stage(act);
        // A fixed 400x400 layout gives the stage a known size, which the boundary figures below
        // depend on.
        act.setContentView(stage, new ViewGroup.LayoutParams(400, 400));
        // Runs pending main-looper work, such as the layout pass, before the stage is built.
        shadowOf(Looper.getMainLooper()).idle();

        Stage.StageData data = new Stage.StageData();
        data.original = png(dir, "photo", 800, 400, Color.BLUE);
        data.filterID = GPUImageFilterUtil.FilterType.BLEND_AMARO.ordinal();
        StickerData sticker = new StickerData();
        sticker.img = png(dir, "sticker", 60, 60, Color.RED);
        List<StickerData> stickers = new ArrayList<>();
        stickers.add(sticker);
        data.setStickers(stickers);
        final boolean[] built = new boolean[1];
        stage.build(data, new Stage.OnBuildListener() {
            @Override
            public void onBuildSuccess() {
                built[0] = true;
            }

            @Override
            public void onBuildFaild() {
            }
        });
        // Both conditions are needed: the sticker view is taken as the last child below, so a
        // reported success with only one child would not be enough.
        idleUntil(() -> built[0] && stage.getChildCount() > 1);
        // The 800x400 photo fitted into the 400-wide stage scales by 0.5, giving a 400x200
        // boundary.
        assertEquals(400, stage.getBoundary().width());
        assertEquals(200, stage.getBoundary().height());
        assertTrue(stage.canAdjust());

        Sticker s = (Sticker) stage.getChildAt(stage.getChildCount() - 1);
        s.dragBy(100, 20);
        s.scaleTo(1.2f); // within the largest that fits the 400x200 image
        StickerData saved = stage.saveStage().getStickers().get(0);
        // The expected offsets are fractions of the 400x200 boundary: 100 / 400 = 0.25 and 20 /
        // 200 = 0.1.
        assertEquals(0.25f, saved.translateX, 0.001f);
        assertEquals(0.1f, saved.translateY, 0.001f);
        assertEquals(1.2f, saved.scale, 0.001f);

        final String[][] paths = new String[1][];
        // saveSync runs on its own thread while the test thread keeps draining the main looper
        // through idleUntil until that thread ends.
        Thread saver = new Thread(() -> {
            try {
                paths[0] = stage.saveSync(new File(dir, "out").getPath());
            } catch (InterruptedException e) {
                // the test fails below
            }
        });
        saver.start();
        idleUntil(() -> !saver.isAlive());
        // One path for each saved picture, and each must decode at the 400x200 image size rather
        // than the 800x400 source size.
        assertEquals(2, paths[0].length);
        for (String path : paths[0]) {
            Bitmap b = BitmapFactory.decodeFile(path);
            assertEquals(path, 400, b.getWidth());
            assertEquals(path, 200, b.getHeight());
        }
    }
}
