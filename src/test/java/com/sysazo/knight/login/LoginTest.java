/*
 * Robolectric tests that drive the app's login, registration, session and image-picker screens
 * against in-process stub servers. Each test starts with the stub servers reset and a simulated
 * process restart. Screens are opened through open(), which records their controllers so tearDown
 * can destroy the live ones and log out. Network answers arrive on other threads, so await polls a
 * condition while running the main looper. The public static helpers (servers, logIn, settled,
 * await, photos, nextStarted, target, web) are shared with other test classes; OrderTest uses
 * servers and logIn.
 */
package com.sysazo.knight.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.im.app.APPEntrance;
import com.brivazo.transformer.gallery.ImagePickerBase;
import com.brivazo.remote.photo.PhotoServiceLocal;
import com.brivazo.remote.photo.PhotoServiceRemote;
import com.sysazo.knight.AppTestRunner;
import com.sysazo.knight.Base.KNMainAct;
import com.sysazo.knight.Base.KNUserData;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.index.api.IndexApi;
import com.sysazo.knight.index.data.IndexMineData;
import com.sysazo.knight.login.act.CertificateAct1;
import com.sysazo.knight.login.act.CertificateAct2;
import com.sysazo.knight.login.act.ImagePickerAct;
import com.sysazo.knight.login.act.LoginAct;
import com.sysazo.knight.login.act.RegisterAct;
import com.sysazo.knight.profile.data.PickerImgData;
import com.sysazo.knight.widget.KNSingleChoiceDialog;
import com.bellano.api.UICallback;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AppBackend;
import stubserver.StubServers;
import stubserver.im.ImAuth;
import stubserver.pay.PayServer;

/**
 * Sign-in, registration, the session and the image picker, against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
public class LoginTest {
    /**
     * The tests expect the backend to have no user with this mobile until the registration test
     * creates one.
     */
    private static final String NEW_PHONE = "13911112222";
    private AppBackend backend;
    private Application app;
    /**
     * Every controller opened through open() is kept here, so tearDown can destroy the ones still
     * alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The servers are reset before restart(), so the rebuilt session and IM start against
        // empty backend state.
        backend = servers();
        app = RuntimeEnvironment.getApplication();
        // Each test begins from a freshly created Application and a new session singleton.
        restart();
    }

    /** The stand-in servers, the app backend's and the payment server's state reset; returns the backend. */
    public static AppBackend servers() {
        // The stub servers are singletons that live for the whole test process, so users, codes,
        // orders and payments would leak between tests without these resets.
        AppBackend backend = StubServers.app();
        backend.reset();
        PayServer.instance().reset();
        return backend;
    }

    /** The location stand-in reports the seed's place, as ./run has it. */
    public static void atSeedPlace(AppBackend backend) {
        AppBackend.Place place = backend.defaultPlace();
        // System properties are process-wide, so the place stays set for later tests until it is
        // overwritten.
        System.setProperty("stub.location.lat", String.valueOf(place.lat));
        System.setProperty("stub.location.lng", String.valueOf(place.lng));
        System.setProperty("stub.location.city", place.city);
    }

    /** The screen the app started last. */
    public static Intent nextStarted(Application app) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // returns the screen started after it, or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** A started screen's class name, or its link. */
    public static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /** The link that opens a web page in the app. */
    public static String web(String url) {
        // Uri.encode escapes the page URL so that its own '?', '=' and '&' do not split the outer
        // link's query; "a?b=1" becomes "a%3Fb%3D1".
        return "kksh://web?url=" + Uri.encode(url);
    }

    @After
    public void tearDown() {
        // Screens stay on the event bus until destroyed.
        for (ActivityController<?> screen : screens) {
            // The isDestroyed check skips screens that logInWithCode has already destroyed, so no
            // controller is destroyed twice.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Clearing the session here means the next test's restart() finds no user carried over.
        KNUserManager.getInstance(app).logoutComplete();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and its listeners are active before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The process starts again: the IM's connection is gone, the session store is read anew, the Application starts. */
    private void restart() throws Exception {
        // The user id is read after the IM is stopped but before the singleton is discarded; once
        // the singleton is gone, the old user could no longer be named.
        APPEntrance.getInstance().doIMFinish();
        String uid = KNUserManager.getInstance(app).getUserId();
        // This waits until the IM server sees the old user offline, so a later login cannot
        // overlap the previous connection.
        await(() -> !ImAuth.server().isOnline(uid));
        // Nulling the static instance field makes the next getInstance build a new manager;
        // without it, the old in-memory session would outlive the restart.
        ReflectionHelpers.setStaticField(KNUserManager.class, "mInstance", null);
        // onCreate is called again on the same Application object, which rebuilds the app-level
        // state the way a process start does.
        app.onCreate();
    }

    /**
     * A quick login for tests that need a user: the backend's session, stored as a login stores it;
     * returns once the IM is in and the sign refresh its login asks for is done.
     */
    public static AppBackend.User logIn(Application app, AppBackend backend, String mobile) throws Exception {
        // The mobile must belong to a user the backend already has; signIn issues that user a
        // fresh sign and token, and these become the session stored below.
        AppBackend.User me = backend.signIn(backend.userByMobile(mobile).userId);
        // The user JSON is assembled by concatenation, with birthday written unquoted as a number
        // and the other fields as strings.
        KNUserData user = new Gson().fromJson("{\"userId\":\"" + me.userId + "\",\"uname\":\"" + me.uname
                + "\",\"sign\":\"" + me.sign + "\",\"token\":\"" + me.token + "\",\"birthday\":" + me.birthday + "}", KNUserData.class);
        KNUserManager.getInstance(app).loginComplete(user);
        // This does not return until the IM login and the sign refresh it triggers have both
        // finished, so callers get a settled session.
        settled(app, me);
        return me;
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so a condition that already holds returns at
        // once; after 1000 rounds of idling plus a 10 ms sleep the test fails.
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 1000);
            // idle() runs only tasks already posted to the main looper, which is where callbacks
            // from network threads land.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Intent next() throws Exception {
        // peek leaves the intent queued until one exists; the get below then removes and returns
        // it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String toast() {
        // Returns null when no toast has been shown; otherwise it reads the toast's view as a
        // TextView.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private boolean shown(String text) {
        // Every toast shown since the list was last cleared is checked, not only the latest, so a
        // later toast cannot hide the one sought.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (text.equals(((TextView) toast.getView()).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the IM's login and the sign refresh it asks the session for (KNIMBridge.onRefresh). */
    public static void settled(Application app, AppBackend.User user) throws Exception {
        KNUserManager session = KNUserManager.getInstance(app);
        // Three conditions must all hold: the IM server sees the user online, the manager's
        // private mIsGettingSign flag (read by reflection) is false, and the session's sign equals
        // the backend user's current sign, which the backend replaces on renewal.
        await(() -> ImAuth.server().isOnline(user.userId) && !(Boolean) ReflectionHelpers.getField(session, "mIsGettingSign")
                && user.sign.equals(session.getSign()));
    }

    private static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    private LoginAct loginAct(int requestCode) {
        // The request_code extra picks where a successful login goes; the tests pass
        // LoginAct.LOGIN_SUCCESS_TO_MAIN to reach the main screen, or -1 to finish back to the
        // caller.
        return open(LoginAct.class, new Intent(app, LoginAct.class).putExtra("request_code", requestCode));
    }

    /** Asks for a code, types the one the server sent, logs in. */
    private void logInWithCode(LoginAct login, String phone) throws Exception {
        // Screens left finishing by an earlier login in the same test are destroyed first, so they
        // are off the event bus before this login's events are posted.
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
            }
        }
        type(login, R.id.et_phone_number, phone);
        // Clearing old toasts stops shown() from matching the success tip left over from an
        // earlier code request.
        shadowOf(app).getShownToasts().clear();
        login.findViewById(R.id.btn_get_verify).performClick();
        // The wait ends only when the backend has recorded a code for this phone and the screen
        // has shown its success tip.
        await(() -> backend.lastCode(phone) != null && shown(app.getString(R.string.verify_code_success_tip)));
        // The code typed is the one the backend generated, so the test needs no fixed code.
        type(login, R.id.et_verify_code, backend.lastCode(phone));
        login.findViewById(R.id.btn_login).performClick();
    }

    private IndexMineData mine() throws Exception {
        // A one-element array lets the anonymous callback hand back its answer: either the data or
        // the boxed failure code.
        final Object[] answer = new Object[1];
        IndexApi.getMineInfo(new UICallback<IndexMineData>() {
            @Override
            public void onSuccess(IndexMineData data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                answer[0] = code;
            }
        });
        await(() -> answer[0] != null);
        // A failure code turns into null, so callers check a rejected request with
        // assertNull(mine()).
        return answer[0] instanceof IndexMineData ? (IndexMineData) answer[0] : null;
    }

    /** The media store's images in SQLite, as the device's media provider keeps them (tests and ./run's gallery). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each provider instance owns its own in-memory database, so the rows exist only as long
         * as that provider does.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null to create gives an in-memory database with no file behind it.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key autoincrement, _data text, bucket_display_name text, width integer,"
                    + " height integer, date_added integer, orientation integer default 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A last path segment made only of digits marks a single-row URI such as
            // .../images/media/3. Such a query is limited to that _id and the caller's selection
            // is ignored.
            boolean one = uri.getLastPathSegment().matches("\\d+");
            return db.query("images", projection, one ? "_id = ?" : selection, one ? new String[]{uri.getLastPathSegment()} : args, null, null, order);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is found by reading the row's _data path through query(). A URI with no
            // matching row throws FileNotFoundException; otherwise the file is opened read-only.
            try (Cursor c = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLite returns the new row id, which is appended to the insert URI; the first insert
            // into the empty table gets id 1, giving .../1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, because image() writes only PNG files.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deleting changes nothing and reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updating changes nothing and reports zero rows.
            return 0;
        }
    }

    private static File image(File file) throws Exception {
        // Parent folders are created first, because FileOutputStream does not create missing
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank 64 by 64 ARGB bitmap as PNG, which is enough for decoders to read the
            // file as an image.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Photos in the media store, and the photo service running and bound as the device would have
     * it (Robolectric creates no service on bindService). Returns the photos' paths, newest first.
     */
    public static String[] photos(Application app, int count) throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            // The files are named p0 to p(count-1) in DCIM/Camera on the shadow external storage.
            File file = image(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p" + i + ".png"));
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            row.put(MediaStore.Images.Media.WIDTH, 640);
            row.put(MediaStore.Images.Media.HEIGHT, 480);
            // DATE_ADDED is set to the loop index, so each later file counts as newer than the one
            // before.
            row.put(MediaStore.Images.Media.DATE_ADDED, i);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            // The paths are stored in reverse: with count 3, p0 lands in paths[2] and p2 in
            // paths[0], which makes paths[0] the newest.
            paths[count - 1 - i] = file.getPath();
        }
        PhotoServiceRemote service = Robolectric.setupService(PhotoServiceRemote.class);
        // Binding with this explicit intent now connects to the service object created above and
        // receives its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(app.getPackageName(), PhotoServiceRemote.class.getName()),
                new ComponentName(app, PhotoServiceRemote.class), service.onBind(null));
        // Clearing PhotoServiceLocal's stored binder makes it bind again, reaching this test's
        // service rather than one left from an earlier test.
        ReflectionHelpers.setField(PhotoServiceLocal.getInstance(), "mRemoteService", null);
        return paths;
    }

    /** Opens the picker, waits for its grid and taps the given photos (position 0 is the camera). */
    private ImagePickerAct pick(Intent intent, int... positions) throws Exception {
        ImagePickerAct picker = open(ImagePickerAct.class, intent);
        final GridView grid = (GridView) picker.findViewById(R.id.gallery_gridview);
        // The grid has no adapter until the photo query answers, so taps made before then would
        // hit nothing.
        await(() -> grid.getAdapter() != null);
        for (int position : positions) {
            // Taps are made with a null view, by position; id equals position.
            grid.performItemClick(null, position, position);
        }
        // The top-bar button confirms the selection, and the picker must then be finishing with
        // its result set.
        picker.findViewById(R.id.gallery_topbar_right_text_button).performClick();
        assertTrue(picker.isFinishing());
        return picker;
    }

    @Test
    public void newPhoneRegistersWithAvatarGenderBirthdayAndNicknameThenOpensTheMainScreen() throws Exception {
        // With two photos, photos[0] is p1, the newest, which shows at grid position 1 next to the
        // camera tile.
        String[] photos = photos(app, 2);
        LoginAct login = loginAct(LoginAct.LOGIN_SUCCESS_TO_MAIN);
        logInWithCode(login, NEW_PHONE);
        TextView getCode = (TextView) login.findViewById(R.id.btn_get_verify);
        // Once a code has been requested, the get-code button shows a countdown in seconds, such
        // as "60s".
        assertTrue(getCode.getText().toString().matches("\\d+s"));

        Intent jump = next();
        assertEquals("register", jump.getData().getHost());
        assertEquals("1000", jump.getData().getQueryParameter("request_code"));
        RegisterAct register = open(RegisterAct.class, jump);
        ImageView avatar = (ImageView) register.findViewById(R.id.iv_title);
        avatar.performClick();
        Intent pickIntent = next();
        // Position 1 is the first photo after the camera tile, which is the newest one, so the
        // result must be photos[0].
        ImagePickerAct picker = pick(pickIntent, 1);
        assertEquals(Uri.fromFile(new File(photos[0])), shadowOf(picker).getResultIntent().getData());
        // receiveResult delivers the picker's result to the register screen as onActivityResult
        // would for its pick request.
        shadowOf(register).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The system's crop screen writes its output where it was asked to.
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(new File(photos[0])), crop.getData());
        // No crop app runs, so a PNG is written at the output path the crop intent asked for.
        image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Recording the upload count first lets the check below require exactly one new upload.
        int uploaded = StubServers.uploads().count();
        // The current drawable object is kept so the wait can detect when the cropped avatar
        // replaces it.
        Object placeholder = avatar.getDrawable();
        shadowOf(register).receiveResult(crop, Activity.RESULT_OK, null);
        await(() -> avatar.getDrawable() != placeholder);
        assertEquals(uploaded + 1, StubServers.uploads().count());

        register.findViewById(R.id.choose_gender).performClick();
        KNSingleChoiceDialog gender = (KNSingleChoiceDialog) ShadowDialog.getLatestDialog();
        // Choosing item 1 of the gender dialog must show that label and store sex 2 on the
        // backend.
        gender.mChoiceList.performItemClick(null, 1, 1);
        assertEquals("女", ((TextView) register.findViewById(R.id.choose_gender)).getText().toString());
        register.findViewById(R.id.choose_birth).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1997-01-01", ((TextView) register.findViewById(R.id.choose_birth)).getText().toString());
        // The nickname is typed with spaces around it; the backend user must end up with the
        // trimmed name.
        type(register, R.id.et_nickname, " 新骑士 ");
        register.findViewById(R.id.btn_right).performClick();

        // Submitting opens the main screen and finishes both the register and the login screens.
        assertEquals(KNMainAct.class.getName(), next().getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        AppBackend.User user = backend.userByMobile(NEW_PHONE);
        assertEquals("新骑士", user.uname);
        assertEquals(2, user.sex);
        assertEquals(19970101, user.birthday);
        assertNotNull(StubServers.uploads().get(user.avatar));
        KNUserManager session = KNUserManager.getInstance(app);
        assertTrue(session.isLogin());
        assertEquals(user.userId, session.getUserId());
        // Later requests carry the session: the push client id, saved at registration, is the user's,
        // the IM logs in and the "my" page answers.
        await(() -> backend.pushClientId(user.userId) != null);
        settled(app, user);
        assertEquals("新骑士", mine().getResult().getUserName());

        // The countdown ends and the button asks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.resend_verify_code), getCode.getText().toString());
    }

    @Test
    public void knownPhoneLogsInToTheMainScreenFromTheGuideOrBackToTheAskingScreen() throws Exception {
        AppBackend.User known = backend.userByMobile("13800000002");
        LoginAct fromGuide = loginAct(LoginAct.LOGIN_SUCCESS_TO_MAIN);
        logInWithCode(fromGuide, known.mobile);
        assertEquals(KNMainAct.class.getName(), next().getComponent().getClassName());
        assertTrue(fromGuide.isFinishing());
        assertEquals(known.userId, KNUserManager.getInstance(app).getUserId());
        settled(app, known);
        // A login screen opened after a login pre-fills the phone field with that user's mobile.
        assertEquals(known.mobile, loginAct(-1).<TextView>findViewById(R.id.et_phone_number).getText().toString());

        KNUserManager.getInstance(app).logoutComplete();
        LoginAct fromProfile = loginAct(-1);
        logInWithCode(fromProfile, known.mobile);
        // With request code -1 the login finishes back to its caller, so no new screen may have
        // been started.
        await(fromProfile::isFinishing);
        settled(app, known);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A wrong code logs nobody in and the page stays.
        KNUserManager.getInstance(app).logoutComplete();
        LoginAct wrong = loginAct(-1);
        type(wrong, R.id.et_phone_number, known.mobile);
        // The backend never sent "000000", so this code is always rejected.
        type(wrong, R.id.et_verify_code, "000000");
        wrong.findViewById(R.id.btn_login).performClick();
        await(() -> shown("验证码错误"));
        assertFalse(wrong.isFinishing());
        assertFalse(KNUserManager.getInstance(app).isLogin());
    }

    @Test
    public void missingOrWrongInputShowsItsTipAndSendsNothing() throws Exception {
        LoginAct login = loginAct(-1);
        login.findViewById(R.id.btn_get_verify).performClick();
        // With no phone typed, only the empty-phone tip appears.
        assertEquals(app.getString(R.string.phone_empty_tip), toast());
        // Ten digits fail the phone check, which produces a different tip from an empty field.
        type(login, R.id.et_phone_number, "1391111222");
        login.findViewById(R.id.btn_get_verify).performClick();
        assertEquals(app.getString(R.string.valid_phone_tip), toast());
        // The pause and idle give any request that had been sent time to reach the backend before
        // the test asserts that no code exists.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.lastCode("1391111222"));

        photos(app, 1);
        // The register screen is opened straight from its link, carrying a mobile and a check
        // value, without going through login.
        Intent jump = new Intent(Intent.ACTION_VIEW, Uri.parse("kksh://register?mobile=" + NEW_PHONE + "&check=abc"));
        RegisterAct register = open(RegisterAct.class, jump);
        // Each step gives an input and the name of the tip expected after Submit. The order
        // matters because each step fills one more field: an empty nickname, then one that is too
        // short, then one that passes, after which gender, birthday and avatar are reported
        // missing in turn. "gender" and "birth" are markers for dialog steps, not text to type.
        String[][] steps = {{"", "nickname_empty_tip"}, {"ab", "nickname_length_short_tip"}, {"骑士三", "gender_tip"},
                {"gender", "birth_tip"}, {"birth", "avatar_tip"}};
        for (String[] step : steps) {
            if (step[0].equals("gender")) {
                register.findViewById(R.id.choose_gender).performClick();
                ((KNSingleChoiceDialog) ShadowDialog.getLatestDialog()).mChoiceList.performItemClick(null, 0, 0);
            } else if (step[0].equals("birth")) {
                register.findViewById(R.id.choose_birth).performClick();
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                type(register, R.id.et_nickname, step[0]);
            }
            register.findViewById(R.id.btn_right).performClick();
            // The tip is looked up by its resource name; the name is also the assertion message,
            // so a failure shows which step broke.
            assertEquals(step[1], app.getString(app.getResources().getIdentifier(step[1], "string", app.getPackageName())), toast());
        }
        // A cancelled pick changes nothing and starts no crop.
        register.findViewById(R.id.iv_title).performClick();
        Intent pickIntent = next();
        // A cancelled pick must start no crop screen.
        shadowOf(register).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Register was never completed, so the backend still has no user for the new phone.
        assertNull(backend.userByMobile(NEW_PHONE));
    }

    @Test
    public void sessionSurvivesARestartRenewsAnExpiredSignAndEndsWithLogoutOrADeadToken() throws Exception {
        AppBackend.User known = backend.userByMobile("13800000002");
        logInWithCode(loginAct(-1), known.mobile);
        settled(app, known);

        // The stored session must survive the rebuilt singleton and Application, and the IM must
        // log in again.
        restart();
        assertTrue(KNUserManager.getInstance(app).isLogin());
        settled(app, known);
        assertEquals(known.uname, mine().getResult().getUserName());

        // An expired sign: the request fails, the token renews the sign, the next request passes.
        String oldSign = known.sign;
        // The backend invalidates the sign, so the next request fails; the app must then fetch a
        // new sign using its token.
        backend.expireSign(known.userId);
        assertNull(mine());
        // The wait holds until the session carries the renewed sign, and the backend user's sign
        // must then differ from the old one.
        settled(app, known);
        assertFalse(known.sign.equals(oldSign));
        assertEquals(known.uname, mine().getResult().getUserName());

        // logout(true) must clear the session, blank the sign on the backend and take the IM
        // offline.
        KNUserManager.getInstance(app).logout(true);
        await(() -> !KNUserManager.getInstance(app).isLogin());
        assertEquals("", known.sign);
        await(() -> !ImAuth.server().isOnline(known.userId));
        restart();
        assertFalse(KNUserManager.getInstance(app).isLogin());
        // After a restart with no session, the "my" request fails.
        assertNull(mine());

        // Logged in elsewhere: the token is dead too, so the session ends.
        logIn(app, backend, known.mobile);
        backend.signIn(known.userId);
        assertNull(mine());
        await(() -> shown(app.getString(R.string.token_err)));
        await(() -> !KNUserManager.getInstance(app).isLogin());
    }

    @Test
    public void pickerListsTheMediaStoresPhotosAndReturnsOneOrSeveral() throws Exception {
        String[] photos = photos(app, 3);
        // Position 2 is the second photo after the camera tile, which is photos[1].
        ImagePickerAct single = pick(new Intent(app, ImagePickerAct.class), 2);
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertEquals(Uri.fromFile(new File(photos[1])), shadowOf(single).getResultIntent().getData());
        GridView grid = (GridView) single.findViewById(R.id.gallery_gridview);
        // Three photos plus the camera tile make four grid items.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Camera", ((TextView) single.findViewById(R.id.gallery_topbar_title)).getText().toString());

        // Selection mode 1 with a limit of 2, and a jump link that receives the chosen images.
        Intent multi = new Intent(app, ImagePickerAct.class).putExtra(ImagePickerAct.SELECTION_MODE, 1)
                .putExtra(ImagePickerAct.IMAGE_COUNT_LIMIT_FLAG, 2).putExtra(ImagePickerAct.EDIT_JUMP_URI_FLAG, "kksh://post");
        // Taps go to photos[2], then photos[0], then photos[1]. The third tap is beyond the limit
        // of two, so the indicator reads 2/2 and the result holds photos[2] and photos[0] in tap
        // order.
        ImagePickerAct several = pick(multi, 3, 1, 2);
        assertEquals("已选(2/2)", ((TextView) several.findViewById(R.id.txt_indicator)).getText().toString());
        // In multi-select mode, confirming starts the jump link carrying the selection instead of
        // only returning a result.
        Intent back = next();
        assertEquals("kksh://post", back.getDataString());
        PickerImgData picked = back.getParcelableExtra(ImagePickerAct.SELECTION_IMGS);
        assertEquals(photos[2] + "," + photos[0], String.join(",", picked.getImgs()));
    }

    @Test
    public void theCameraTileHasTheCameraWriteThroughAContentUriAndReturnsThePhoto() throws Exception {
        // The picker's camera folder is fixed when its class loads, once per process (here in an earlier test): the
        // storage, and the file provider's view of it, are that process's.
        String folder = ReflectionHelpers.getStaticField(ImagePickerBase.class, "IMAGE_CAMERA_FOLDER_PATH");
        // The external storage root is taken as the part of the folder path before "/brivazo/", so
        // the FileProvider paths match that folder.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder.substring(0, folder.indexOf("/brivazo/"))));
        // FileProvider caches its path strategies statically; clearing the cache makes it rebuild
        // them from the storage directory set above.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        photos(app, 1);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registering a camera activity makes ACTION_IMAGE_CAPTURE resolve to something, so the
        // camera tile can start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ImagePickerAct picker = open(ImagePickerAct.class, new Intent(app, ImagePickerAct.class));
        GridView grid = (GridView) picker.findViewById(R.id.gallery_gridview);
        await(() -> grid.getAdapter() != null);
        // Position 0 is the camera tile.
        grid.performItemClick(null, 0, 0);
        await(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A file:// address here makes Android 7+ refuse to start the camera.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The photo is written through the content resolver to the provider URI, as a camera app
        // would write it.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // The result must point to the file the camera wrote, and that file must be non-empty.
        assertTrue(new File(shadowOf(picker).getResultIntent().getData().getPath()).length() > 0);
    }

    @Test
    public void identityStepOneLeadsToTheBankCardStep() throws Exception {
        CertificateAct1 step1 = open(CertificateAct1.class, new Intent(app, CertificateAct1.class));
        // Step one's button leads on without any input being filled in.
        step1.findViewById(R.id.btn_right).performClick();
        Intent step2 = next();
        assertEquals(CertificateAct2.class.getName(), step2.getComponent().getClassName());
        // Opening step two checks that its screen builds from the intent step one started.
        open(CertificateAct2.class, step2);
    }
}
