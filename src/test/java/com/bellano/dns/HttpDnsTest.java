package com.bellano.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.bellano.model.MGBaseData;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.AppTestRunner;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Api;
import stubserver.StubServers;

/**
 * HTTP-DNS (base.md §1 job 3): requests to a named host go to the address the IP service gave,
 * with the host in the Host header, and a network change asks for the addresses again.
 */
@RunWith(AppTestRunner.class)
public class HttpDnsTest {
    public static class Seen extends MGBaseData {
        public Result result;

        public static class Result {
            public String local;
            public String host;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        StubServers.start();
        // what the test server saw: the address the request came in on and the Host header
        Api.route("www.shop.example", "/test/dns", c -> Api.obj("local",
                c.exchange.getLocalAddress().getAddress().getHostAddress(), "host", c.host));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices(); // the app's own start (the photo service)
        MGPreferenceManager.instance().init(app);
        BaseApi.setAppContext(app);
        BaseApi.getInstance().setApp("kn", "YOUR_APP_SECRET", "网络异常", "服务器返回错误");
        clearDnsTable();
        BaseApi.getInstance().enableHttpDns(true);
    }

    @After
    public void tearDown() {
        BaseApi.getInstance().enableHttpDns(false);
        clearDnsTable();
        System.setProperty("bellano.dns.fixed_ip", "127.0.0.1");
    }

    /**
     * The DNS table belongs to BaseApi, one per process, so it outlives each test's application: it holds the
     * addresses given and when each host was last asked for (not again within a minute), by whatever test ran before.
     */
    private static void clearDnsTable() {
        Object table = ReflectionHelpers.getField(BaseApi.getInstance(), "mHttpDnsManager");
        for (String map : new String[] {"mIps", "mExpireAt", "mLastAsk"}) {
            ((Map<?, ?>) ReflectionHelpers.getField(table, map)).clear();
        }
    }

    private Seen.Result request() throws Exception {
        final Seen[] seen = new Seen[1];
        final boolean[] done = new boolean[1];
        BaseApi.getInstance().get("http://www.shop.example/test/dns", null, Seen.class, false, new UICallback<Seen>() {
            @Override
            public void onSuccess(Seen data) {
                seen[0] = data;
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                done[0] = true;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", seen[0]);
        return seen[0].result;
    }

    /** Runs the DNS service for the intent it was started with, as Android would (off the main thread). */
    private void runDnsService() throws Exception {
        final Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("DNS service not asked", intent);
        assertEquals(DnsFetchService.class.getName(), intent.getComponent().getClassName());
        final DnsFetchService service = Robolectric.buildService(DnsFetchService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(5);
        }
    }

    @Test
    public void namedHostGoesToTheServicesAddressAndANetworkChangeAsksAgain() throws Exception {
        // the fixed addresses in DnsFetchService point at this machine, here as 127.0.0.2
        System.setProperty("bellano.dns.fixed_ip", "127.0.0.2");
        // no address known yet: the request goes by name and the DNS service is asked
        assertEquals("127.0.0.1", request().local);
        runDnsService();
        Seen.Result seen = request();
        assertEquals("127.0.0.2", seen.local);
        assertEquals("www.shop.example", seen.host);

        // on Wi-Fi the addresses are asked for again (here the service is reached at 127.0.0.3)
        System.setProperty("bellano.dns.fixed_ip", "127.0.0.3");
        shadowOf(app).clearStartedServices(); // the starts still queued (the app's own hosts, asked for at its start)
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runDnsService();
        assertEquals("127.0.0.3", request().local);
    }
}
