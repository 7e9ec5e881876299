// ./run's entry (not part of the app): runs Host inside Robolectric (AppTestRunner, as the tests do), so
// the Application and the launcher come from the manifest; the app's screen transcript goes to stdout.
// A restart runs Host again: a new Application (made when Host first asks for it, after it has put the
// stored data back) and the launcher.
package knightrun;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sysazo.knight.AppTestRunner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {RunApp.Page.class, RunApp.Back.class})
public class RunApp {
    private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    public static void main(String[] args) {
        do {
            Result result = new JUnitCore().run(Request.method(RunApp.class, "run"));
            for (Failure f : result.getFailures()) {
                f.getException().printStackTrace();
            }
            if (!result.wasSuccessful()) {
                System.exit(1);
            }
        } while (Boolean.getBoolean("knightrun.restart"));
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        // (Runs in Robolectric's class loader: this class's statics there are not main's.)
        System.setProperty("knightrun.restart", String.valueOf(new Host(IN, System.out).run()));
    }

    /** The page of a web view: Robolectric runs no script, so the host prints what the app tells the page. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            Host.page.add(script);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            Host.page.add("(loads " + url + ")");
        }
    }

    /**
     * The back key's end, as on a device: the fragment back stack, else the activity's own finish()
     * (Robolectric's Activity.onBackPressed marks the activity finished without calling it).
     */
    @Implements(Activity.class)
    public static class Back extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            if (realActivity.getFragmentManager().isStateSaved() || !realActivity.getFragmentManager().popBackStackImmediate()) {
                realActivity.finish();
            }
        }
    }
}
