// The host of ./run (not part of the app): it plays the device. It starts the stand-in servers, starts
// the app from its manifest's launcher under Robolectric, keeps the activity stack (starts, finishes,
// results, singleTask/singleTop and CLEAR_TOP reuse), and reads user actions, one a line:
//   tap <id name | visible text>, type <id name> <text>, back, open <uri>, wait <ms>, shot <file.png>
// After each it prints the foreground activity and its visible views (id name, type, text) and the
// latest toast.
package knightrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppBackend;
import stubserver.StubServers;

public class Host {
    /** Time the looper runs for after each action, so posted work (clicks, layout) is done. */
    private static final long SETTLE_MS = 100;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen requester;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Screen requester, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final BufferedReader in;
    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    /** Any activity: its shadow reads the started-activity records (shared by all). */
    private Activity anyActivity;
    private Toast lastToast;

    public Host(BufferedReader in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    public void run() throws Exception {
        StubServers.start();
        AppBackend.Place place = StubServers.app().defaultPlace();
        setDefault("stub.location.lat", String.valueOf(place.lat));
        setDefault("stub.location.lng", String.valueOf(place.lng));
        setDefault("stub.location.city", place.city);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        print();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                act(line);
            } catch (Exception e) {
                out.println("! " + e);
            }
            settle();
            print();
        }
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private void act(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": {
                View v = find(arg);
                if (v == null) {
                    out.println("! no view: " + arg);
                } else {
                    tap(v);
                }
                break;
            }
            case "type": {
                String[] a = arg.split("\\s+", 2);
                View v = find(a[0]);
                if (!(v instanceof TextView)) {
                    out.println("! no text field: " + a[0]);
                } else {
                    v.requestFocus();
                    ((TextView) v).setText(a.length > 1 ? a[1] : "");
                }
                break;
            }
            case "back":
                if (top() != null) {
                    top().activity().onBackPressed();
                }
                break;
            case "open":
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)), null, -1);
                break;
            case "wait":
                for (long left = Long.parseLong(arg); left > 0; left -= 50) {
                    Thread.sleep(Math.min(50, left));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
                    step();
                }
                break;
            case "shot":
                shot(arg);
                break;
            default:
                out.println("! actions: tap, type, back, open, wait, shot");
        }
    }

    // ---------------------------------------------------------------- the activity stack

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs the looper, then handles started and finished activities until nothing changes. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SETTLE_MS));
        while (step()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Handles one started activity or all finished ones; true if anything changed. */
    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (anyActivity != null) {
            ShadowActivity.IntentForResult started = shadowOf(anyActivity).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(app).getNextStartedActivity();
                Screen top = top();
                launch(started.intent, top, started.requestCode);
                return true;
            }
        }
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        Screen top = top();
        if (changed && top != null && top.stopped) {
            top.controller.restart().resume();
            top.stopped = false;
        }
        return changed;
    }

    private void launch(Intent intent, Screen requester, int requestCode) throws Exception {
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = pm.resolveActivity(intent, 0);
            if (resolved == null) {
                out.println("! nothing opens " + intent.toUri(0));
                return;
            }
            component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        ActivityInfo info;
        Class<? extends Activity> type;
        try {
            info = pm.getActivityInfo(component, 0);
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (PackageManager.NameNotFoundException e) {
            out.println("! not in the manifest: " + component.getClassName());
            return;
        } catch (ClassNotFoundException e) {
            out.println("! not built yet: " + component.getClassName() + " (" + intent.toUri(0) + ")");
            return;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            boolean atTop = i == stack.size() - 1;
            if (s.activity().getClass() == type && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && atTop)) {
                while (stack.size() - 1 > i) {
                    top().activity().finish();
                    close(stack.size() - 1);
                }
                if (s.stopped) {
                    s.controller.restart();
                } else {
                    s.controller.pause();
                }
                s.controller.newIntent(intent).resume();
                s.stopped = false;
                return;
            }
        }
        Screen below = top();
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        Intent explicit = new Intent(intent).setComponent(component);
        Screen screen = new Screen(Robolectric.buildActivity(type, explicit).setup(), requester, requestCode);
        stack.add(screen);
        anyActivity = screen.activity();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Takes a finished activity off the stack; its result goes to the screen that asked for it. */
    private void close(int index) {
        Screen s = stack.remove(index);
        if (!s.stopped) {
            s.controller.pause();
        }
        if (s.requestCode >= 0 && s.requester != null && stack.contains(s.requester)) {
            ShadowActivity result = shadowOf(s.activity());
            shadowOf(s.requester.activity()).callOnActivityResult(s.requestCode, result.getResultCode(), result.getResultIntent());
        }
        if (!s.stopped) {
            s.controller.stop();
        }
        s.controller.destroy();
    }

    // ---------------------------------------------------------------- the screen

    private void print() {
        Screen top = top();
        out.println("== " + (top == null ? "(no activity)" : top.activity().getClass().getSimpleName()));
        if (top != null) {
            for (View v : visibleViews(top.activity().getWindow().getDecorView(), new ArrayList<View>())) {
                String id = idName(v);
                CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
                if (id != null || text != null && text.length() > 0 || !(v instanceof ViewGroup) && v.getClass() != View.class) {
                    out.println("  " + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
                            + (text != null ? " \"" + text + "\"" : ""));
                }
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            View v = toast.getView();
            out.println("  toast: " + (v instanceof TextView ? ((TextView) v).getText() : ShadowToast.getTextOfLatestToast()));
        }
    }

    /** The shown views on the window, in drawing order. */
    private static List<View> visibleViews(View v, List<View> into) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return into;
        }
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                visibleViews(g.getChildAt(i), into);
            }
        }
        return into;
    }

    /** The app's id name of a view, or null (no id, or a framework id). */
    private String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            return app.getPackageName().equals(app.getResources().getResourcePackageName(id))
                    ? app.getResources().getResourceEntryName(id) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first visible view with that id name, else the first showing that text. */
    private View find(String target) {
        Screen top = top();
        if (top == null) {
            return null;
        }
        List<View> views = visibleViews(top.activity().getWindow().getDecorView(), new ArrayList<View>());
        for (View v : views) {
            if (target.equals(idName(v))) {
                return v;
            }
        }
        for (View v : views) {
            if (v instanceof TextView && target.equals(((TextView) v).getText().toString().trim())) {
                return v;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest enclosing one that takes clicks (a list row: the list's item click). */
    private void tap(View v) {
        for (View c = v; c != null; ) {
            ViewParent parent = c.getParent();
            if (c.hasOnClickListeners() || c.isClickable()) {
                c.performClick();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            c = parent instanceof View ? (View) parent : null;
        }
        out.println("! nothing takes a tap there");
    }

    private void shot(String file) throws Exception {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            out.println("! shot needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE)");
            return;
        }
        View root = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        out.println("  shot: " + file);
    }
}
