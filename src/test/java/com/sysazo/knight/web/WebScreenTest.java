/*
 * Robolectric tests that drive MGWebViewActivity the way a page would. open() routes a URL through
 * KN2Uri to the web screen, fires the engine's page-finished callback by hand and drains the main
 * looper. call() invokes the Cordova bridge's exec with a fresh callback id, and awaitJs polls the
 * last evaluated script until the answer for that id shows up. act and web are reassigned on every
 * open, so the helpers always work on the newest screen. calls keeps counting for the whole test,
 * so callback ids never repeat.
 */
package com.sysazo.knight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.R;
import com.sysazo.knight.utils.KN2Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.cordova.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;
import stubserver.web.WebServer;

/**
 * The web screen: a page opened by URL, and the plugins the page reaches through the bridge.
 */
@RunWith(AppTestRunner.class)
public class WebScreenTest {
    /**
     * Opening this address gets an _at parameter and the bridge, which
     * whitelistedPageIsSignedTitledAndGetsTheBridge checks against a host that gets neither.
     */
    private static final String PAGE = "http://www.vendor.example/webapp/userprotocol";
    private MGWebViewActivity act;
    private WebView web;
    /**
     * Counter behind callback ids: the first call to "Device" gets id "Device1", the next call to
     * any service gets "<service>2".
     */
    private int calls;

    @Before
    public void setUp() {
        // The stub servers serve the page, the AJAX targets, uploads and the event log that the
        // tests read back.
        StubServers.start();
    }

    /** Opens a web link as the app does (kksh://web?url=), and the engine finishes loading the page. */
    private WebView open(String url) {
        // A plain activity stands in for the caller, so the intent KN2Uri starts can be read from
        // its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        KN2Uri.toUriAct(from, url);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("kksh://web?url=" + Uri.encode(url), intent.getDataString());
        act = Robolectric.buildActivity(MGWebViewActivity.class, intent).setup().get();
        // The page's web view is the first child of the screen's content container.
        web = (WebView) ((ViewGroup) act.findViewById(R.id.content)).getChildAt(0);
        // Robolectric's web view loads nothing, so the finish callback is raised with whatever URL
        // the screen actually loaded, including any added query.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
        return web;
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due now. Work that is posted later needs
        // another idle, which awaitJs provides.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's exec call; returns the script that answered it. */
    private String exec(String service, String action, String args) throws InterruptedException {
        String id = call(service, action, args);
        // The closing quote in the pattern stops "Device1" from matching the answer meant for
        // "Device12".
        return awaitJs("callbackFromNative(\"" + id + "\"");
    }

    /** The page's exec call, its id. */
    private String call(String service, String action, String args) {
        String id = service + (++calls);
        ((SystemWebView.Bridge) shadowOf(web).getJavascriptInterface(SystemWebView.BRIDGE_NAME)).exec(service, action, id, args);
        idle();
        return id;
    }

    private String awaitJs(String part) throws InterruptedException {
        return awaitJs(web, part);
    }

    private static String awaitJs(WebView web, String part) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds. Each turn idles the looper so that answers posted
        // to the main thread get run before the script is read.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.contains(part)) return js;
        }
        fail("page got no " + part + "; last: " + shadowOf(web).getLastEvaluatedJavascript());
        // Not reached, because fail throws first.
        return null;
    }

    @Test
    public void whitelistedPageIsSignedTitledAndGetsTheBridge() throws Exception {
        open(PAGE);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // A signed load is the original address plus a query that carries _at.
        assertTrue(loaded, loaded.startsWith(PAGE + "?") && loaded.contains("_at="));
        // The page is fetched again from the stub server so its title can be checked, and the
        // title bar must then show the web view's title.
        try (InputStream in = new URL(loaded).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>用户协议</title>"));
        }
        assertEquals(web.getTitle(), ((TextView) act.findViewById(R.id.middle_text)).getText().toString());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("callbackFromNative"));

        // A host that is not whitelisted loads unchanged, and no script is ever evaluated on it.
        open("http://www.baidu.com/");
        assertEquals("http://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void deviceAndAppPluginsAnswerAndErrorsReachTheFailCallback() throws Exception {
        open(PAGE);
        // Answers read callbackFromNative(id, success, status, [args]). The statuses are
        // Cordova's: 1 OK, 2 class not found, 7 invalid action, 9 error. The device info is a JSON
        // string inside JS, so its quotes arrive escaped twice.
        assertTrue(exec("Device", "getDeviceInfo", "[]").matches(".*,true,1,\\[\".*\\\\\"platform\\\\\":\\\\\"android\\\\\".*"));
        assertTrue(exec("Device", "signParams", "[{\"a\":\"1\"}]").contains("_at"));
        assertTrue(exec("App", "isInstalled", "[{\"android\":\"" + act.getPackageName() + "\"}]").contains(",true,1,[true]"));
        assertTrue(exec("App", "isInstalled", "[{\"ios\":\"x\"}]").contains(",false,9,[\"Invalid key\"]"));
        assertTrue(exec("App", "isInstalled", "[]").contains(",false,7,"));
        assertTrue(exec("Nothing", "any", "[]").contains(",false,2,"));

        // a share reaches the target app through the share layer and its outcome the page
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq");
        // An empty ResolveInfo for QQ's send intent is enough to make that target count as
        // installed.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo());
        assertTrue(exec("Share", "shareItem", "[\"t\",\"c\",\"http://l\",\"i\",\"qq\"]").contains(",true,1,[true]"));
        // The shared text is the content and the link, joined by one space.
        assertEquals("c http://l", shadowOf(act).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // With target "pop", the call stays open until a button on the share panel is clicked, and
        // the answer goes to that call's id.
        String pop = call("Share", "shareItem", "[\"t\",\"c2\",\"http://l2\",\"i\",\"pop\"]"); // the panel, then its QQ
        shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
        assertTrue(awaitJs("callbackFromNative(\"" + pop + "\"").contains(",true,1,[true]"));
        assertEquals("c2 http://l2", shadowOf(act).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // With too few arguments, no script carrying this id gets evaluated.
        String few = call("Share", "shareItem", "[\"t\"]"); // too few: claimed, and no answer
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().contains(few));
    }

    @Test
    public void ajaxPluginsAndPageEvents() throws Exception {
        open(PAGE);
        String signed = exec("AJAX", "ajax", "[{\"type\":\"get\",\"url\":\"http://www.app-vendor.example/mobile_lc/xwalk\"}]");
        // 1001 is the status code that the stub server's signed endpoint returns.
        assertTrue(signed, signed.contains(",true,1,[{\"status\":{\"code\":1001"));
        String posted = exec("AJAX", "ajaxOrigin", "[{\"type\":\"post\",\"url\":\"http://www.app.example/webapp/feedback\","
                + "\"data\":{\"content\":\"好\"},\"referer\":\"" + PAGE + "\"}]");
        // The referer is echoed back, and JSON escapes each "/" in it as "\/".
        assertTrue(posted, posted.contains("\"content\":\"好\",\"referer\":\"" + PAGE.replace("/", "\\/") + "\""));
        String got = exec("AJAX", "ajaxOrigin", "[{\"type\":\"get\",\"url\":\"http://www.app.example/webapp/userreport\","
                + "\"data\":{\"userName\":\"小明\"}}]");
        // The report page replies with an HTML document, which reaches the fail callback (status
        // 9) carrying the whole body.
        assertTrue(got, got.contains(",false,9,[\"<!DOCTYPE html>") && got.contains("举报用户：小明"));
        // An address that can't be requested answers the page with an error.
        String bad = exec("AJAX", "ajaxOrigin", "[{\"type\":\"get\",\"url\":\"\"}]");
        assertTrue(bad, bad.contains(",false,9,"));
        bad = exec("AJAX", "ajaxOrigin", "[{\"type\":\"post\",\"url\":\"\"}]");
        assertTrue(bad, bad.contains(",false,9,"));

        // The first page registers for "cart" and a second screen sends it. The event must then
        // arrive in the first web view, so notifications cross screens.
        WebView listener = web;
        exec("GlobalNotification", "registerNotification", "[\"cart\"]");
        open(PAGE);
        exec("GlobalNotification", "sendNotification", "[\"cart\",{\"n\":2}]");
        awaitJs(listener, "cordova.fireDocumentEvent('cart',{\"n\":2})");
        // Sending with no payload is answered with status 7.
        assertTrue(exec("GlobalNotification", "sendNotification", "[\"cart\"]").contains(",false,7,"));
    }

    @Test
    public void pickedLocationReachesThePage() throws Exception {
        open(PAGE);
        String id = call("LocationInfo", "pickLocationInfo", "[\"浙江省\",\"杭州市\",\"西湖区\"]");
        PopupWindow pop = shadowOf(act.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        ((ViewGroup) content.findViewById(R.id.w_city)).getChildAt(3).performClick(); // the next city, 宁波市
        ((ViewGroup) content.findViewById(R.id.w_area)).getChildAt(3).performClick(); // its second area
        // Clicking the top bar confirms the selection and answers the pending call.
        content.findViewById(R.id.location_pop_top_ly).performClick();
        String js = awaitJs("callbackFromNative(\"" + id + "\"");
        assertTrue(js, js.contains(",true,1,[{\"province\":{\"name\":\"浙江省\",\"id\":\"330000\"},"
                + "\"city\":{\"name\":\"宁波市\",\"id\":\"330200\"},\"area\":{\"name\":\"海曙区\",\"id\":\"330203\"}}]"));
    }

    @Test
    public void pageEventReachesTheLogServer() throws Exception {
        open(PAGE);
        act.pageEvent("kksh://web?from=test");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            for (String line : WebServer.logs()) {
                // Log lines are tab-separated: "event", then "Page", with the page link as a
                // separate field.
                if (line.startsWith("event\tPage\t") && line.contains("\tkksh://web?from=test\t")) return;
            }
        }
        fail("no page event in " + WebServer.logs());
    }

    @Test
    public void pageSetsTitleAndRightButtonAndPushesWindows() throws Exception {
        open(PAGE);
        call("PageNavigate", "setTitle", "[\"标题\"]");
        assertEquals("标题", ((TextView) act.findViewById(R.id.middle_text)).getText().toString());
        call("PageNavigate", "setRightTitle", "[\"分享\"]");
        TextView right = (TextView) act.findViewById(R.id.btn_right);
        assertEquals("分享", right.getText().toString());
        right.performClick();
        awaitJs("cordova.fireDocumentEvent('rightButton')");
        // An empty right title hides the button rather than leaving it blank.
        call("PageNavigate", "setRightTitle", "[\"\"]");
        assertEquals(View.GONE, right.getVisibility());

        // A relative path resolves against PAGE's folder, and the percent-encoded name comes out
        // decoded in the url parameter.
        call("PageNavigate", "pushWindow", "[\"userreport?userName=%E5%B0%8F%E7%BA%A2\"]");
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals("http://www.vendor.example/webapp/userreport?userName=小红", next.getData().getQueryParameter("url"));
        ViewGroup pushed = Robolectric.buildActivity(MGWebViewActivity.class, next).setup().get().findViewById(R.id.content);
        // The pushed screen keeps the query parameter when it loads the page.
        assertEquals("小红", Uri.parse(shadowOf((WebView) pushed.getChildAt(0)).getLastLoadedUrl()).getQueryParameter("userName"));
    }

    @Test
    public void pageThatFailsToLoadShowsTheErrorView() {
        open(PAGE);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host not found", PAGE);
        ArrayList<View> shown = new ArrayList<>();
        act.getWindow().getDecorView().findViewsWithText(shown, act.getString(R.string.base_dynamic_load_failed), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view carries the load-failed text, and it is on screen.
        assertTrue(shown.size() == 1 && shown.get(0).isShown());
    }

    @Test
    public void popselfLinkClosesTheScreen() {
        open(PAGE);
        // A link to the same page is left for the web view to load, and the screen stays open.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?a=1"));
        assertFalse(act.isFinishing());
        // The popself=1 parameter makes the screen finish instead of navigating.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vendor.example/webapp/syscontact?popself=1");
        assertTrue(act.isFinishing());
    }

    @Test
    public void pickedPhotoIsUploadedAndItsUrlReturned() throws Exception {
        open(PAGE);
        // Upload counts are compared, so uploads from earlier calls don't affect the check.
        int before = StubServers.uploads().count();
        String id = call("Image", "imageUpdate", "[]");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(chooser);
        // The chooser's second item is the gallery pick, which the ACTION_PICK check below
        // confirms.
        shadowOf(chooser).clickOnItem(1);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(act.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real PNG gives the screen a readable picture to upload.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String js = awaitJs("callbackFromNative(\"" + id + "\"");
        assertEquals(before + 1, StubServers.uploads().count());
        // The answer carries the image host's URL with escaped slashes and an "up-" file prefix.
        assertTrue(js, js.contains(",true,1,[{") && js.contains("\"img\":\"http:\\/\\/www.imagehost.example\\/img\\/up-"));
    }
}
