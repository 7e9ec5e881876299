// The host of ./run (not part of the app): it plays the device. It starts the stand-in servers, starts
// the app from its manifest's launcher under Robolectric, keeps the activity stack (starts, finishes,
// results, singleTask/singleTop and CLEAR_TOP reuse), runs started services and binds bound ones,
// keeps a gallery (a few placeholder pictures in the media store), answers the system's picture pick
// and crop, shows notifications, and reads user actions, one a line (README, "Start"):
//   tap, type, hold, double, swipe, scroll, back, open, wait, shot, push, restart, exec, loaded, link
// After each it prints the foreground activity and the visible views of its windows (dialogs and
// pop-ups after it: id name, type, text), the latest toast, new notifications and what the page got.
package knightrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sysazo.knight.login.LoginTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import stubserver.AppBackend;
import stubserver.StubServers;

public class Host {
    /** Time the looper runs for after each action, so posted work (clicks, layout) is done. */
    private static final long SETTLE_MS = 100;
    /** What the page was told (scripts the app ran in a web view), from RunApp's web view shadow. */
    static final List<String> page = new ArrayList<>();
    /** The app's stored data (the run's folder: its data folders, the storage card) between a restart's two runs. */
    private static Path stored;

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
    private Application app;
    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Notification> notified = new HashSet<>();
    /** Any activity: its shadow reads the started-activity records (shared by all). */
    private Activity anyActivity;
    private Toast lastToast;
    /** What the windows are drawn on. */
    private Bitmap surface;
    private int calls, starts;

    public Host(BufferedReader in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    /** Plays the device until the input ends (false) or the user restarts the app (true). */
    public boolean run() throws Exception {
        StubServers.start();
        AppBackend.Place place = StubServers.app().defaultPlace();
        setDefault("stub.location.lat", String.valueOf(place.lat));
        setDefault("stub.location.lng", String.valueOf(place.lng));
        setDefault("stub.location.city", place.city);
        Path base = RuntimeEnvironment.getTempDirectory().createIfNotExists("x").getParent();
        if (stored != null) {
            copy(stored, base);
        }
        // Frames come as the clock passes, not with a step of the clock each time one is asked for.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        gallery();
        // The camera app, which apps look for before they take a photo (system() answers it).
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        print();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("restart")) {
                while (!stack.isEmpty()) {
                    top().activity().finish();
                    close(stack.size() - 1);
                }
                for (ServiceController<? extends Service> s : services.values()) {
                    s.destroy();
                }
                settle();
                QueuedWork.waitToFinish();
                stored = Files.createTempDirectory("knight-run");
                copy(base, stored);
                return true;
            }
            try {
                act(line);
                settle();
            } catch (Exception e) {
                out.println("! " + e);
            }
            print();
        }
        return false;
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void act(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        String[] a = arg.split("\\s+", 2);
        String rest = a.length > 1 ? a[1] : "";
        String target = w[0].equals("tap") ? arg : a[0];
        View v = w[0].matches("tap|type|hold|double|swipe|scroll") ? find(target) : null;
        if (v == null && w[0].equals("tap") && notice(arg)) {
            return;
        } else if (v == null && w[0].matches("tap|type|hold|double|swipe|scroll")) {
            out.println("! no view: " + target);
            return;
        } else if (v != null && !reaches(v)) {
            return;
        }
        switch (w[0]) {
            case "tap":
                tap(v);
                break;
            case "type":
                if (!(v instanceof TextView)) {
                    out.println("! no text field: " + a[0]);
                } else {
                    v.requestFocus();
                    ((TextView) v).setText(rest);
                }
                break;
            case "hold":
                touch(v, 0, 0, 0, rest.isEmpty() ? 1000 : Long.parseLong(rest));
                break;
            case "double":
                touch(v, 0, 0, 0, 0);
                pass(100);
                touch(v, 0, 0, 0, 0);
                break;
            case "swipe":
                touch(v, 10, (rest.equals("left") ? -0.6f : 0.6f) * v.getWidth(), 0, 0);
                pass(600);
                break;
            case "scroll":
                scroll(v, rest);
                break;
            case "back": {
                View root = focused();
                long t = SystemClock.uptimeMillis();
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    if (root != null) {
                        root.dispatchKeyEvent(new KeyEvent(t, t, action, KeyEvent.KEYCODE_BACK, 0));
                    }
                }
                break;
            }
            case "open":
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)), null, -1);
                break;
            case "wait":
                pass(Long.parseLong(arg));
                break;
            case "shot":
                shot(arg);
                break;
            case "push": {
                AppBackend backend = StubServers.app();
                AppBackend.User user = backend.userByMobile(a[0]);
                Map<String, Object> data = new Gson().fromJson(rest, Map.class);
                out.println(backend.push(user != null ? user.userId : a[0], data) ? "  pushed" : "! no push client for " + a[0]);
                break;
            }
            case "exec": {
                String[] x = arg.split("\\s+", 3);
                String id = x[0] + (++calls);
                Object bridge = shadowOf(web()).getJavascriptInterface("_cordovaNative");
                bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class)
                        .invoke(bridge, x[0], x.length > 1 ? x[1] : "", id, x.length > 2 ? x[2] : "[]");
                out.println("  exec: callback id " + id);
                break;
            }
            case "loaded": {
                WebView web = web();
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
                break;
            }
            case "link": {
                WebView web = web();
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) {
                    web.loadUrl(arg);
                }
                break;
            }
            default:
                out.println("! actions: tap, type, hold, double, swipe, scroll, back, open, wait, shot, push, restart, exec, loaded, link");
        }
    }

    /** Lets that much time pass: the main looper and the network run, activities start and finish. */
    private void pass(long ms) throws Exception {
        for (long left = ms; left > 0; left -= 50) {
            Thread.sleep(Math.min(50, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
            step();
            frame();
        }
    }

    /**
     * Draws the windows, as the screen's next frame does (scroll animations advance when drawn): a window
     * waiting for its layout is laid out first (its traversal, which the frame would run).
     */
    private void frame() {
        for (View root : windows()) {
            if (root.isLayoutRequested() && root.getViewRootImpl() != null) {
                ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "doTraversal");
            }
            if (surface == null || surface.getWidth() < root.getWidth() || surface.getHeight() < root.getHeight()) {
                surface = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(surface));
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SETTLE_MS));
        }
        frame();
    }

    /** Handles started services, one started activity or all finished ones; true if anything changed. */
    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            service(s);
        }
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
        task();
        return changed;
    }

    /**
     * The app's task and process, as the activity manager reports them: the task is there and the
     * process is in the foreground while one of its activities is shown.
     */
    private void task() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).activity().getComponentName();
            task.topActivity = top().activity().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = stack.isEmpty() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(tasks);
        shadowOf(am).setProcesses(Arrays.asList(process));
    }

    private void launch(Intent intent, Screen requester, int requestCode) throws Exception {
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            Intent answer = system(intent);
            if (answer != null) {
                if (requester != null && requestCode >= 0) {
                    shadowOf(requester.activity()).callOnActivityResult(requestCode, Activity.RESULT_OK, answer);
                }
                return;
            }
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

    // ---------------------------------------------------------------- the rest of the device

    /**
     * Creates a started service once, as Android does, and gives it the start (Robolectric records a
     * bind as a start too); its binder then answers bindService.
     */
    private void service(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
            if (resolved == null) {
                return;
            }
            component = new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
        }
        ServiceController<? extends Service> running = services.get(component.getClassName());
        if (running == null) {
            running = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
            services.put(component.getClassName(), running);
            IBinder binder = running.get().onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
            }
        }
        running.withIntent(intent).startCommand(0, ++starts);
    }

    /** The phone's storage card, and its gallery: a few placeholder pictures in the media store. */
    private static void gallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginTest.MediaProvider store = new LoginTest.MediaProvider();
        store.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        int[] colors = {0xffc62828, 0xff2e7d32, 0xff1565c0};
        for (int i = 0; i < colors.length; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + (i + 1) + ".png");
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (OutputStream o = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            row.put(MediaStore.Images.Media.WIDTH, 640);
            row.put(MediaStore.Images.Media.HEIGHT, 480);
            row.put(MediaStore.Images.Media.DATE_ADDED, 1700000000 + i);
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    /**
     * The device's own apps: the gallery answers a picture pick with its newest picture, the camera
     * takes a plain placeholder photo (written where it was asked to, else handed back as a thumbnail),
     * the crop app writes the picture scaled to the asked size where it was asked to. Null: nothing on
     * the device opens it.
     */
    private Intent system(Intent intent) throws Exception {
        String type = intent.getType() != null ? intent.getType() : String.valueOf(intent.getData());
        if ((Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
                && (type.startsWith("image/") || type.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))) {
            try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc")) {
                c.moveToFirst();
                Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                out.println("  gallery: picked " + picked);
                return new Intent().setData(picked);
            }
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xff6a1b9a);
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                out.println("  camera: a photo");
                return new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 160, 120, true));
            }
            try (OutputStream o = app.getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            out.println("  camera: a photo to " + output);
            return new Intent();
        }
        if ("com.android.camera.action.CROP".equals(intent.getAction())) {
            Bitmap picture = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(intent.getData()));
            Bitmap cropped = Bitmap.createScaledBitmap(picture, intent.getIntExtra("outputX", picture.getWidth()),
                    intent.getIntExtra("outputY", picture.getHeight()), true);
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent answer = new Intent().setData(output);
            if (output != null) {
                try (OutputStream o = app.getContentResolver().openOutputStream(output)) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, o);
                }
            }
            if (intent.getBooleanExtra("return-data", false)) {
                answer.putExtra("data", cropped);
            }
            out.println("  crop: " + cropped.getWidth() + "x" + cropped.getHeight() + " to " + output);
            return answer;
        }
        return null;
    }

    /** Taps the shown notification with that title or text (its content intent); false if none. */
    private boolean notice(String target) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : nm.getActiveNotifications()) {
            Notification n = shown.getNotification();
            if (target.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || target.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(shown.getTag(), shown.getId());
                }
                return true;
            }
        }
        return false;
    }

    /** The top activity's web view (the page). */
    private WebView web() {
        for (View v : views(top().activity().getWindow().getDecorView(), new ArrayList<View>(), false)) {
            if (v instanceof WebView) {
                return (WebView) v;
            }
        }
        throw new IllegalStateException("no web view");
    }

    // ---------------------------------------------------------------- touches

    /** A finger on the view's centre: down, steps moves by (dx, dy) in all, held for ms, then up. */
    private void touch(View v, int steps, float dx, float dy, long ms) throws Exception {
        View root = v.getRootView();
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        float x = r.exactCenterX(), y = r.exactCenterY();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            pass(20);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        pass(ms);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Drags the list or scroll view that holds (or is held by) the view to its end, a finger's way
     * (it then loads its next page, if any); "up" or "down": by one screenful.
     */
    private void scroll(View v, String way) throws Exception {
        View s = v;
        while (s != null && !s.canScrollVertically(1) && !s.canScrollVertically(-1)) {
            s = s.getParent() instanceof View ? (View) s.getParent() : null;
        }
        if (s == null) {
            for (View d : views(v, new ArrayList<View>(), true)) {
                if (d.canScrollVertically(1) || d.canScrollVertically(-1)) {
                    s = d;
                    break;
                }
            }
        }
        if (s == null) {
            out.println("! nothing scrolls there");
            return;
        }
        for (int i = 0; i < 30 && way.isEmpty() && s.canScrollVertically(1); i++) {
            touch(s, 10, 0, -0.6f * s.getHeight(), 100);
        }
        touch(s, 10, 0, (way.equals("up") ? 0.6f : -0.6f) * s.getHeight(), 100);
        pass(300);
    }

    // ---------------------------------------------------------------- the screen

    /** The windows on the screen, bottom first: the top activity's, then its dialogs and pop-ups. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Screen top = top();
        if (top == null) {
            return roots;
        }
        View decor = top.activity().getWindow().getDecorView();
        roots.add(decor);
        Set<IBinder> tokens = new HashSet<>();
        tokens.add(((WindowManager.LayoutParams) decor.getLayoutParams()).token);
        tokens.add(decor.getWindowToken());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != decor && root.isShown() && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && tokens.contains(((WindowManager.LayoutParams) root.getLayoutParams()).token)) {
                roots.add(root);
                tokens.add(root.getWindowToken());
            }
        }
        return roots;
    }

    /**
     * Whether a finger on the view reaches it: a modal window above its own takes the touch instead
     * (a dialog may cancel, a pop-up close); a pop-up that watches outside touches hears of it.
     */
    private boolean reaches(View v) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && roots.get(i) != v.getRootView(); i--) {
            View w = roots.get(i);
            int flags = ((WindowManager.LayoutParams) w.getLayoutParams()).flags;
            long t = SystemClock.uptimeMillis();
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, -1, -1, 0));
                w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -1, -1, 0));
                out.println("  (the touch went to the " + windowName(w) + " above)");
                return false;
            }
            if ((flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, -1, -1, 0));
            }
        }
        return true;
    }

    /** The window that takes keys: the top one that can take focus. */
    private View focused() {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if ((((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return roots.get(i);
            }
        }
        return roots.isEmpty() ? null : roots.get(0);
    }

    /** A window's name: its dialog's class, or the pop-up's. */
    private static String windowName(View root) {
        Object window = ReflectionHelpers.hasField(root.getClass(), "mWindow") ? ReflectionHelpers.getField(root, "mWindow") : null;
        Object owner = window instanceof Window ? ((Window) window).getCallback() : null;
        return owner != null ? owner.getClass().getSimpleName() : "PopupWindow";
    }

    private void print() {
        Screen top = top();
        out.println("== " + (top == null ? "(no activity)" : top.activity().getClass().getSimpleName()));
        for (View root : windows()) {
            if (root != top.activity().getWindow().getDecorView()) {
                out.println("  -- " + windowName(root));
            }
            for (View v : views(root, new ArrayList<View>(), true)) {
                String id = idName(v);
                CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
                if (id != null || text != null && text.length() > 0 || !(v instanceof ViewGroup) && v.getClass() != View.class || v instanceof ViewPager || v instanceof AbsListView) {
                    out.println("  " + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
                            + (text != null ? " \"" + text + "\"" : "") + (v.isEnabled() ? "" : " (disabled)")
                            + (v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " (checked)" : "")
                            + (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null ? " page " + (((ViewPager) v).getCurrentItem() + 1)
                            + " of " + ((ViewPager) v).getAdapter().getCount() : "")
                            + (v instanceof AbsListView ? " " + ((AbsListView) v).getCount() + " items" : ""));
                }
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            View v = toast.getView();
            out.println("  toast: " + (v instanceof TextView ? ((TextView) v).getText() : ShadowToast.getTextOfLatestToast()));
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notified.add(n)) {
                out.println("  notification: \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
        for (String script : page) {
            script = script.replaceAll("\\s*\n\\s*", " ");
            out.println("  page: " + (script.length() > 300 ? script.substring(0, 300) + "…" : script));
        }
        page.clear();
    }

    /** The views under v in drawing order: all, or the shown ones only. */
    private static List<View> views(View v, List<View> into, boolean shown) {
        if (shown && (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))) {
            return into;
        }
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                views(g.getChildAt(i), into, shown);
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

    /**
     * The first visible view with that id name, else the first showing that text, else the first of
     * that type (class name); top window first. "name#n" is the n-th of them.
     */
    private View find(String target) {
        int n = target.matches(".+#\\d+") ? Integer.parseInt(target.substring(target.lastIndexOf('#') + 1)) : 1;
        target = n > 1 || target.endsWith("#1") ? target.substring(0, target.lastIndexOf('#')) : target;
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> views = views(roots.get(i), new ArrayList<View>(), true);
            for (int by = 0; by < 3; by++) {
                int k = n;
                for (View v : views) {
                    if ((by == 0 ? target.equals(idName(v)) : by == 1 ? v instanceof TextView
                            && target.equals(((TextView) v).getText().toString().trim()) : target.equals(v.getClass().getSimpleName())) && --k == 0) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view, or the nearest enclosing one that takes clicks (a list row: the list's item
     * click); a disabled one takes the tap and does nothing, as on a device. If none does, a finger
     * touches the view's centre (a pager: its page).
     */
    private void tap(View v) throws Exception {
        for (View c = v; c != null; ) {
            ViewParent parent = c.getParent();
            if (c.hasOnClickListeners() || c.isClickable()) {
                if (c.isEnabled()) {
                    c.performClick();
                }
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
        touch(v, 0, 0, 0, 0);
    }

    private void shot(String file) throws Exception {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            out.println("! shot needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE)");
            return;
        }
        View root = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows()) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        try (OutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        out.println("  shot: " + file);
    }
}
