package com.sysazo.knight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellano.api.BaseApi;
import com.bellano.app.MGApp;
import com.brivazo.utils.MGVegetaGlass;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.apache.cordova.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;
import stubserver.web.WebServer;

/**
 * The web screen: a page opened by URL, and the plugins the page reaches through the bridge.
 */
@RunWith(AppTestRunner.class)
@Config(application = MGApp.class)
public class WebScreenTest {
    private static final String PAGE = "http://www.vendor.example/webapp/userprotocol";
    private MGWebViewActivity act;
    private WebView web;
    private int calls;

    @Before
    public void setUp() {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        MGPreferenceManager.instance().init(app);
        BaseApi.setAppContext(app);
        BaseApi.getInstance().setApp("kn", "YOUR_APP_SECRET", "网络异常", "服务器返回错误");
        BaseApi.getInstance().setUserInfo(false, "", "");
    }

    /** Opens the screen with a URL, and the engine finishes loading the page. */
    private WebView open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MGWebViewActivity.class).putExtra("url", url);
        act = Robolectric.buildActivity(MGWebViewActivity.class, intent).setup().get();
        web = (WebView) ((ViewGroup) act.findViewById(R.id.content)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
        return web;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's exec call; returns the script that answered it. */
    private String exec(String service, String action, String args) throws InterruptedException {
        String id = service + (++calls);
        ((SystemWebView.Bridge) shadowOf(web).getJavascriptInterface(SystemWebView.BRIDGE_NAME)).exec(service, action, id, args);
        return awaitJs("callbackFromNative(\"" + id + "\"");
    }

    private String awaitJs(String part) throws InterruptedException {
        return awaitJs(web, part);
    }

    private static String awaitJs(WebView web, String part) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.contains(part)) return js;
        }
        fail("page got no " + part + "; last: " + shadowOf(web).getLastEvaluatedJavascript());
        return null;
    }

    @Test
    public void whitelistedPageIsSignedTitledAndGetsTheBridge() throws Exception {
        open(PAGE);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PAGE + "?") && loaded.contains("_at="));
        try (InputStream in = new URL(loaded).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>用户协议</title>"));
        }
        assertEquals(web.getTitle(), ((TextView) act.findViewById(R.id.middle_text)).getText().toString());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("callbackFromNative"));

        open("http://www.baidu.com/");
        assertEquals("http://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void deviceAndAppPluginsAnswerAndErrorsReachTheFailCallback() throws Exception {
        open(PAGE);
        assertTrue(exec("Device", "getDeviceInfo", "[]").matches(".*,true,1,\\[\".*\\\\\"platform\\\\\":\\\\\"android\\\\\".*"));
        assertTrue(exec("Device", "signParams", "[{\"a\":\"1\"}]").contains("_at"));
        assertTrue(exec("App", "isInstalled", "[{\"android\":\"" + act.getPackageName() + "\"}]").contains(",true,1,[true]"));
        assertTrue(exec("App", "isInstalled", "[{\"ios\":\"x\"}]").contains(",false,9,[\"Invalid key\"]"));
        assertTrue(exec("App", "isInstalled", "[]").contains(",false,7,"));
        assertTrue(exec("Nothing", "any", "[]").contains(",false,2,"));
    }

    @Test
    public void ajaxPluginsAndPageEvents() throws Exception {
        open(PAGE);
        String signed = exec("AJAX", "ajax", "[{\"type\":\"get\",\"url\":\"http://www.app-vendor.example/mobile_lc/xwalk\"}]");
        assertTrue(signed, signed.contains(",true,1,[{\"status\":{\"code\":1001"));
        String posted = exec("AJAX", "ajaxOrigin", "[{\"type\":\"post\",\"url\":\"http://www.app.example/webapp/feedback\","
                + "\"data\":{\"content\":\"好\"},\"referer\":\"" + PAGE + "\"}]");
        assertTrue(posted, posted.contains("\"content\":\"好\",\"referer\":\"" + PAGE.replace("/", "\\/") + "\""));
        String got = exec("AJAX", "ajaxOrigin", "[{\"type\":\"get\",\"url\":\"http://www.app.example/webapp/userreport\","
                + "\"data\":{\"userName\":\"小明\"}}]");
        assertTrue(got, got.contains(",false,9,[\"<!DOCTYPE html>") && got.contains("举报用户：小明"));

        WebView listener = web;
        exec("GlobalNotification", "registerNotification", "[\"cart\"]");
        open(PAGE);
        exec("GlobalNotification", "sendNotification", "[\"cart\",{\"n\":2}]");
        awaitJs(listener, "cordova.fireDocumentEvent('cart',{\"n\":2})");
        assertTrue(exec("GlobalNotification", "sendNotification", "[\"cart\"]").contains(",false,7,"));
    }

    @Test
    public void pageEventReachesTheLogServer() throws Exception {
        MGVegetaGlass.instance().init(RuntimeEnvironment.getApplication(), "", "1", "kn");
        open(PAGE);
        act.pageEvent("kksh://web?from=test");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            for (String line : WebServer.logs()) {
                if (line.startsWith("event\tPage\t") && line.contains("\tkksh://web?from=test\t")) return;
            }
        }
        fail("no page event in " + WebServer.logs());
    }

    @Test
    public void popselfLinkClosesTheScreen() {
        open(PAGE);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?a=1"));
        assertFalse(act.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vendor.example/webapp/syscontact?popself=1");
        assertTrue(act.isFinishing());
    }

    @Test
    public void pickedPhotoIsUploadedAndItsUrlReturned() throws Exception {
        open(PAGE);
        int before = StubServers.uploads().count();
        String id = "Image" + (++calls);
        ((SystemWebView.Bridge) shadowOf(web).getJavascriptInterface(SystemWebView.BRIDGE_NAME)).exec("Image", "imageUpdate", id, "[]");
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(chooser);
        shadowOf(chooser).clickOnItem(1);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(act.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String js = awaitJs("callbackFromNative(\"" + id + "\"");
        assertEquals(before + 1, StubServers.uploads().count());
        assertTrue(js, js.contains(",true,1,[{") && js.contains("\"img\":\"http:\\/\\/www.imagehost.example\\/img\\/up-"));
    }
}
