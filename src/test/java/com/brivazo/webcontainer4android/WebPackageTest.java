/*
 * Checks the web container's offline packages under Robolectric, using the app's own application
 * class. setUp starts the servers and prepares preferences and BaseApi. It then shuts down the
 * shared task pool, empties the event center's handler map and drops the component manager
 * singleton, so nothing left by an earlier test acts on this application. One test runs the
 * initializer, waits until the help component reaches version 2, and checks that a kksh URL maps
 * to the unzipped local index page and that the web view activity loads it. The other test
 * rewrites the bundled archive after signing and expects unzip to refuse it.
 */
package com.brivazo.webcontainer4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellano.api.BaseApi;
import com.bellano.app.MGApp;
import com.brivazo.webcontainer4android.core.manager.CacheManager;
import com.brivazo.webcontainer4android.core.manager.WebComponentManager;
import com.brivazo.webcontainer4android.core.mgevent.MGEventCenter;
import com.brivazo.fulltank.manager.TaskManager;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.R;
import com.sysazo.knight.web.MGWebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;

/**
 * Offline web packages: the bundled one, updates from the package server, and the checks.
 */
@RunWith(AppTestRunner.class)
@Config(application = MGApp.class)
public class WebPackageTest {
    /**
     * Set again in setUp, because each test gets a new application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before BaseApi and the managers are set up, so the package server can answer
        // once an update is fetched.
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        MGPreferenceManager.instance().init(app);
        BaseApi.setAppContext(app);
        // Registers the app with BaseApi; the last two arguments are the texts shown for a network
        // failure and a server error.
        BaseApi.getInstance().setApp("kn", "YOUR_APP_SECRET", "网络异常", "服务器返回错误");
        // A fresh start of the web container: the managers of earlier tests' applications must not unzip into
        // this one's files (their context is static), neither with an unzip still running nor by fetching the
        // update when this test's unzip sends "00001".
        ExecutorService pool = ReflectionHelpers.getField(TaskManager.getInstance(), "taskPool");
        // The pool was read before the singleton is dropped so that it can still be awaited;
        // awaitTermination returns true only once the pool is shut down and its last task has
        // ended.
        TaskManager.destoryInstance();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(MGEventCenter.class, "handlers")).clear();
        // Dropped after the handler map is cleared, so that the manager obtained with
        // getInstance(app) in each test belongs to this test's application.
        WebComponentManager.destoryInstance();
    }

    /**
     * Drains the looper before each check and fails with "timed out" once about 10 seconds of real
     * time have passed.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
        }
        fail("timed out");
    }

    @Test
    public void bundledPackageIsUnzippedUpdatedAndOpenedFromItsLocalFile() throws Exception {
        // The version is fixed at "1" through the override, so the initializer works from a known
        // app version.
        new WebContainerInitializer(app) {
            @Override
            public String getAppVersionCode(Context context) {
                return "1";
            }
        }.onCreate();
        final WebComponentManager manager = WebComponentManager.getInstance(app);
        // Waits until the help component is registered at version 2, that is, until the update
        // from the package server has replaced the bundled copy.
        await(() -> manager.getWebComponent("help") != null && "2".equals(manager.getWebComponent("help").version));
        // The flag in the webComponentFlages preferences shows that the bundled assets were copied
        // out.
        assertTrue(app.getSharedPreferences("webComponentFlages", 0).getBoolean("assetsOutFlag", false));

        // The kksh URL's query is carried over onto the local index page, as the next assertion
        // checks.
        String local = manager.getWebContainerFilePath("kksh://help?from=a");
        assertTrue(local, local.startsWith("file://") && local.endsWith("/www/index.html?from=a"));
        // Uri.parse strips the file scheme and the query, so this checks that the page really
        // exists on disk.
        assertTrue(new File(Uri.parse(local).getPath()).isFile());
        Intent open = new Intent(app, MGWebViewActivity.class).putExtra("url", "kksh://help");
        MGWebViewActivity act = Robolectric.buildActivity(MGWebViewActivity.class, open).setup().get();
        WebView web = (WebView) ((ViewGroup) act.findViewById(R.id.content)).getChildAt(0);
        // The activity, given only the kksh URL, must load the same local path that the manager
        // maps that URL to.
        assertEquals(manager.getWebContainerFilePath("kksh://help"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bundledPackageWithFilesChangedAfterSigningIsRefused() throws Exception {
        // the bundled package with its page and config changed after signing
        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        // Each entry is read whole as UTF-8 text and written back under its own name with help and
        // its title replaced. The result is an archive for a package named evil whose contents no
        // longer match what was signed.
        try (ZipInputStream in = new ZipInputStream(app.getAssets().open("help.amr"));
             ZipOutputStream out = new ZipOutputStream(changed)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // The \A delimiter makes next() return the rest of the current entry as a single
                // token.
                String text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(text.replace("help", "evil").replace("帮助中心", "钓鱼").getBytes("UTF-8"));
            }
        }
        WebComponentManager manager = WebComponentManager.getInstance(app);
        // Written into the cache directory under the package name, where beginUnZip is asked to
        // find it.
        try (FileOutputStream f = new FileOutputStream(new File(CacheManager.getInstance(app).getCacheDir(), "evil.amr"))) {
            f.write(changed.toByteArray());
        }
        // Refusal shows as an empty result here, and afterwards there is no component and no local
        // path for the package.
        assertTrue(manager.beginUnZip(new ArrayList<>(Collections.singletonList("evil")), false).isEmpty());
        assertNull(manager.getWebComponent("evil"));
        assertNull(manager.getWebContainerFilePath("kksh://evil"));
    }
}
