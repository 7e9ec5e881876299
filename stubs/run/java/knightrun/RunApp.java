// ./run's entry (not part of the app): runs Host inside Robolectric (AppTestRunner, as the tests do), so
// the Application and the launcher come from the manifest; the app's screen transcript goes to stdout.
package knightrun;

import com.sysazo.knight.AppTestRunner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(RunApp.class, "run"));
        for (Failure f : result.getFailures()) {
            f.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        new Host(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out).run();
    }
}
