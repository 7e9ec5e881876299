/*
 * Each test fetches the site config through the app's DynamicFramework and polls until the site is
 * saved and every code file it names is ready. The tests then use the loaded module, either
 * calling one of its methods through DynamicInvoke or opening TimeLineAct with the site, a
 * fragment name and a code file name as extras.
 */
package com.bellano.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellano.R;
import com.bellano.app.MGApp;
import com.bellano.framework.invoke.DynamicInvoke;
import com.bellano.framework.model.FileSpec;
import com.bellano.framework.model.FragmentSpec;
import com.bellano.framework.model.SiteSpec;
import com.bellano.framework.singletask.TimeLineAct;
import com.sysazo.knight.AppTestRunner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * Dynamic modules (base.md §1 jobs 4–6): the site config comes from the stand-in server with the
 * example module built from stubs/dynamic, and the module's classes run in the app.
 */
@RunWith(AppTestRunner.class)
public class DynamicFrameworkTest {
    /**
     * The cast gives access to getDynamicFramework.
     */
    private MGApp app;

    @Before
    public void setUp() {
        StubServers.start();
        app = (MGApp) RuntimeEnvironment.getApplication();
    }

    /** Fetches the site config and waits until its code files are downloaded. */
    private SiteSpec update() throws Exception {
        DynamicFramework framework = app.getDynamicFramework();
        // The update finishes in the background; the loop below idles the main looper and polls
        // until readSite returns a site whose every file isReady.
        framework.update("kn", null);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            SiteSpec site = framework.readSite();
            boolean ready = site != null;
            // With no site yet the empty array skips the check, and ready stays false.
            for (FileSpec file : ready ? site.files() : new FileSpec[0]) {
                ready &= framework.repositoryManager().isReady(file);
            }
            if (ready) {
                return site;
            }
        }
        // Reached only when 10 s pass without a saved site and all its files.
        throw new AssertionError("site or module not downloaded");
    }

    @Test
    public void configIsSavedAndTheModulesMethodAnswers() throws Exception {
        update();
        // The config is stored as repo/site.txt in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "repo/site.txt").isFile());
        // The module's own class answers 6 for 2 and 3, which shows the downloaded code was loaded
        // and ran.
        assertEquals(Integer.valueOf(6), DynamicInvoke.getInstance().test(2, 3));
    }

    @Test
    public void timeLineActShowsTheModulesFragmentOrTheErrorView() throws Exception {
        SiteSpec site = update();
        FragmentSpec spec = site.getFragment("examplefragment");
        Intent intent = new Intent(app, TimeLineAct.class).putExtra("_site", site)
                .putExtra("_fragment", spec.name()).putExtra("_code", spec.code());
        TimeLineAct act = Robolectric.buildActivity(TimeLineAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The module's fragment is placed under android.R.id.primary, and its first child shows
        // the module's text.
        View shown = act.findViewById(android.R.id.primary);
        assertEquals("example module", ((TextView) ((android.view.ViewGroup) shown).getChildAt(0)).getText().toString());
        assertNull(act.findViewById(R.id.btn));

        // a code file the site doesn't name (error 205): the error view with its retry button
        intent.putExtra("_code", "nosuchfile");
        // A fresh activity with the unknown code file shows the error view and its retry button
        // instead.
        act = Robolectric.buildActivity(TimeLineAct.class, intent).setup().get();
        assertNotNull(act.findViewById(R.id.btn));
    }
}
