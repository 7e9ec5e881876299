/*
 * Each test calls BaseApi's get or post against the app backend from StubServers and checks what
 * reached the callback. Replies come back through the Robolectric main looper, so every test waits
 * with Outcome.await, which idles that looper until a callback fires. setUp resets the backend and
 * configures BaseApi the way the Application does, leaving it logged out. tearDown removes any
 * sign-refresh listener and resets the backend again, so no test sees another's users, signs or
 * listener.
 */
package com.bellano.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.bellano.model.MGBaseData;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.AppTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.Api;
import stubserver.AppBackend;
import stubserver.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * BaseApi's signed requests against the stand-in backend, set up the way the Application does.
 */
@RunWith(AppTestRunner.class)
public class BaseApiTest {
    /**
     * Routes added with Api.route in these tests use this same host name.
     */
    static final String SERVICE = "https://www.service.example";

    /**
     * BaseApi fills this from the reply's JSON when the call passes ConfigData.class.
     */
    public static class ConfigData extends MGBaseData {
        public Result result;

        public static class Result {
            public boolean needUpdate;
            public Update updateInfo;
        }

        public static class Update {
            public int version;
            public String url;
        }
    }

    public static class EchoData extends MGBaseData {
        public Result result;

        public static class Result {
            public String query;
            public String body;
        }
    }

    /** What one request delivered to its callback. */
    static class Outcome<T> implements UICallback<T> {
        /**
         * On success only data is set, so code stays 0 and msg stays null; on failure data stays
         * null.
         */
        T data;
        int code;
        String msg;
        /**
         * Both callbacks set this last, and await polls it.
         */
        boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        /** Runs the main looper until the callback was called (at most 10 s). */
        Outcome<T> await() throws InterruptedException {
            // The 10 s deadline keeps a lost reply from hanging the run: idle runs the posted
            // callback, and the sleep gives the network thread time.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("no callback", done);
            return this;
        }
    }

    /**
     * Lets the get and post overloads that take a RawCallback and no class record the unparsed
     * reply text into data.
     */
    static final class RawOutcome extends Outcome<String> implements RawCallback {
    }

    /**
     * Static so tearDown can reset the backend that setUp fetched.
     */
    private static AppBackend backend;

    @Before
    public void setUp() {
        backend = StubServers.app();
        backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        MGPreferenceManager.instance().init(app);
        BaseApi.setAppContext(app);
        // The first message is the one expected as msg when a connection fails (see
        // refusedConnectionReachesOnFailure).
        BaseApi.getInstance().setApp("kn", "YOUR_APP_SECRET", "网络异常", "服务器返回错误");
        // Not logged in, with an empty user id and sign.
        BaseApi.getInstance().setUserInfo(false, "", "");
    }

    @After
    public void tearDown() {
        BaseApi.getInstance().setOnRefreshSignListener(null);
        backend.reset();
    }

    /**
     * Pairs key and value. An odd key at the end is dropped: ("a","1","b") gives {a=1}, since at
     * i=2 the check 3<3 fails.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void signedGetParsesTheServersData() throws Exception {
        // Makes the config reply report needUpdate with version 7.
        backend.publishUpdate(7, "http://www.app-host.example/knight.apk", "新版本", "更新说明");
        Outcome<ConfigData> out = new Outcome<>();
        BaseApi.getInstance().get("http://www.app-host.example/app/system/v1/init/config", null, ConfigData.class, false, out);

        ConfigData data = out.await().data;
        assertNotNull(out.msg, data);
        assertTrue(data.result.needUpdate);
        assertEquals(7, data.result.updateInfo.version);
    }

    @Test
    public void getWithOtherStatusReachesOnFailureWithServersCodeAndMessage() throws Exception {
        Outcome<ConfigData> out = new Outcome<>();
        // Without a login the backend refuses this page; BaseApi hands its code and message to
        // onFailure.
        BaseApi.getInstance().get(SERVICE + "/app/home/v1/page/my", null, ConfigData.class, false, out);

        out.await();
        assertEquals(null, out.data);
        assertEquals(Api.LOGIN_REQUIRED, out.code);
        assertEquals("请先登录", out.msg);
    }

    @Test
    public void postSendsCallersKeysInBodyAndSignedSystemKeysInQuery() throws Exception {
        // Echoes the raw query and body, so the test can see where each key was sent.
        Api.route("www.service.example", "/test/echo", c -> Api.obj("query", c.exchange.getRequestURI().getRawQuery(),
                "body", new String(c.body, StandardCharsets.UTF_8)));
        Outcome<EchoData> out = new Outcome<>();
        BaseApi.getInstance().post(SERVICE + "/test/echo", params("mobile", "13800000000"), EchoData.class, false, out);

        EchoData data = out.await().data;
        assertNotNull("rejected: " + out.code + " " + out.msg, data);
        assertEquals("mobile=13800000000", data.result.body);
        // The added & on both ends lets each key match only at a boundary: "_app=kn&_t=1" becomes
        // "&_app=kn&_t=1&".
        String query = "&" + data.result.query + "&";
        for (String key : new String[] {"_app=kn", "_did=", "_version=", "_t=", "_at="}) {
            assertTrue(key + " in " + query, query.contains("&" + key));
        }
        // The caller's keys go in the body and not in the query.
        assertFalse(query.contains("mobile"));
    }

    @Test
    public void postWithOtherStatusReachesOnFailureWithServersCodeAndMessage() throws Exception {
        Outcome<MGBaseData> empty = new Outcome<>();
        // An empty mobile makes the backend answer BAD_PARAM with a message naming the missing
        // key.
        BaseApi.getInstance().post(SERVICE + "/app/user/v1/account/getcode", params("mobile", ""), MGBaseData.class, false, empty);
        empty.await();
        assertEquals(Api.BAD_PARAM, empty.code);
        assertEquals("缺少参数 mobile", empty.msg);
    }

    @Test
    public void rawCallbackGetsTheWholeReplyOfALoggedInRequest() throws Exception {
        // signIn gives the user a sign; setUserInfo hands id and sign to BaseApi, so the next
        // request is sent logged in.
        AppBackend.User user = backend.addUser("13800000002", "骑士", 1, 19900101, 30.0, 120.0, "杭州");
        backend.signIn(user.userId);
        BaseApi.getInstance().setUserInfo(true, user.userId, user.sign);

        RawOutcome out = new RawOutcome();
        // The raw overload gets the whole reply, code included, and the logout clears the user's
        // sign on the backend.
        BaseApi.getInstance().get(SERVICE + "/app/user/v1/account/logout", null, false, out);

        String raw = out.await().data;
        assertNotNull(out.code + " " + out.msg, raw);
        assertTrue(raw, raw.contains("\"code\":1001"));
        assertEquals("", backend.user(user.userId).sign);
    }

    @Test
    public void expiredSignFailsAndAsksTheAppToRefreshIt() throws Exception {
        AppBackend.User user = backend.addUser("13800000003", "骑士", 1, 19900101, 30.0, 120.0, "杭州");
        backend.signIn(user.userId);
        BaseApi.getInstance().setUserInfo(true, user.userId, user.sign);
        // Expired after BaseApi holds the sign, so the request carries a sign the backend rejects;
        // BaseApi both fails the call and calls the refresh listener.
        backend.expireSign(user.userId);
        final AtomicBoolean refreshed = new AtomicBoolean();
        BaseApi.getInstance().setOnRefreshSignListener(() -> refreshed.set(true));

        RawOutcome out = new RawOutcome();
        BaseApi.getInstance().post(SERVICE + "/app/home/v1/page/my", null, false, out);

        out.await();
        assertEquals(Api.SIGN_EXPIRED, out.code);
        assertTrue(refreshed.get());
    }

    @Test
    public void refusedConnectionReachesOnFailure() throws Exception {
        Outcome<ConfigData> out = new Outcome<>();
        // Nothing listens on port 1, so the connection is refused: code 0 and the network message
        // from setApp.
        BaseApi.getInstance().get("http://www.app-host.example:1/app/system/v1/init/config", null, ConfigData.class, false, out);

        out.await();
        assertEquals(null, out.data);
        assertEquals(0, out.code);
        assertEquals("网络异常", out.msg);
    }
}
