/*
 * Tests framework jobs under Robolectric, each started the way its caller starts it. The Unity
 * bridge carries login, pay, logout and quit from the game activity to the SDK. Other jobs covered
 * are the start-up splash with its maintenance image cache, push notifications, voice recording
 * and playback, location updates and distance, notch detection, and WeChat sharing. The tests talk
 * to the local test server at `BASE`. They observe results through the messages UnityPlayer
 * records, Robolectric shadows and the "WxSharing" log tag. Server settings changed by a test are
 * put back in `finally` blocks.
 */
package com.telvotec.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanbebex.sdk.AVCallFloatView;
import com.lanbebex.sdk.LanbeBexActivity;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.TestSupport;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.obsalio.x3dgame.lanbebex.MainActivity;
import com.telvotec.pushservice.QdPushService;
import com.telvotec.x3dgame.lib.LocationHelper;
import com.telvotec.x3dgame.lib.NotchScreenAdjustHelper;
import com.telvotec.x3dgame.lib.PlatformHelper;
import com.telvotec.x3dgame.lib.SoundRecorderHelper;
import com.telvotec.x3dgame.lib.UnitySplashSDK;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game framework's jobs, each started as its caller starts it: the game
 * activity's lifecycle, the static calls the game's scripts make, a service start intent.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {
    /**
     * The local test server that `TestSupport` runs; used for registration and the share image
     * URLs.
     */
    private static final String BASE = "http://127.0.0.1:" + TestSupport.PORT;
    /**
     * Set in `setUp` and used for system services, file directories and permission grants.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bridgeCarriesGameCallsAndLifecycleToSdk() throws Exception {
        // The suffix is drawn from 100000000 to 999999999, always nine digits, so each run
        // registers a fresh account.
        String user = "t" + (100000000 + new Random().nextInt(900000000));
        get("/api/register?user_name=" + user + "&password=pass123&code=");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = game.get();
        // The Unity player view is the first child of the content frame, as the game's scripts
        // expect.
        assertSame(main.getUnityPlayer(), ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));

        PlatformHelper.openLogin();
        idle();
        // `openLogin` starts the SDK login activity from the game activity; it is built from that
        // captured intent.
        Activity sdk = Robolectric.buildActivity(LanbeBexActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) sdk.findViewById(ResId.getResId("id", "lanbebex_login_edit_user"))).setText(user);
        ((EditText) sdk.findViewById(ResId.getResId("id", "lanbebex_login_edit_password"))).setText("pass123");
        sdk.findViewById(ResId.getResId("id", "lanbebex_login_btn_submit")).performClick();
        // The login result reaches the game as a UnitySendMessage whose JSON carries the userId of
        // the logged-in user.
        TestSupport.waitFor(() -> lastSent(PlatformHelper.METHOD_LOGIN_RESULT) != null);
        assertEquals(LTUserData.s_curUserId, new JSONObject(lastSent(PlatformHelper.METHOD_LOGIN_RESULT)).getString("userId"));
        // Login adds one floating view to the window; pausing removes it and resuming adds it
        // back.
        assertEquals(1, floatViews(main));
        game.pause();
        assertEquals(0, floatViews(main));
        game.resume();
        assertEquals(1, floatViews(main));

        // The second argument becomes the server id "7" and the sixth the role name, as the
        // asserts show.
        PlatformHelper.setUserInfo(0, 7, 0, user, "", "七区", "勇者", 1, "0");
        assertEquals("勇者", LTUserData.s_roleName);
        assertEquals("7", LTUserData.s_serverId);
        // `openPay` starts the SDK activity in pay mode, recorded in `LTUtil`'s activity type.
        PlatformHelper.openPay("", 1, 6, 1, 0, 6, "", user, "p1", "元宝", 6f, "", "G" + user, "7", "", "");
        idle();
        assertEquals(LanbeBexActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LanbeBexManager.ACTIVITY_TYPE_PAY, LTUtil.s_acitvityType);
        PlatformHelper.logout("");
        // Logout sends an empty relogin message to the game and clears the login flag.
        assertEquals("", lastSent(PlatformHelper.METHOD_RELOGIN));
        assertFalse(LTUserData.s_hasLogin);

        // Back shows a quit dialog; only its positive button finishes the game activity.
        main.onBackPressed();
        idle();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(quit).getTitle().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void unitySplashDefaultThenMaintenanceImageCachedEscapingNameAndHide() throws Exception {
        Bitmap def = BitmapFactory.decodeResource(app.getResources(), R.drawable.splash2);
        // Without maintenance, the splash is the bundled `splash2` image.
        assertEquals(def.getWidth(), splash(false).getWidth());
        File cached = new File(app.getExternalCacheDir(), "splashCache/maintain.png");
        try {
            // In maintenance, the server's image (320 px wide) is shown and saved under
            // splashCache.
            assertEquals(320, splash(true).getWidth());
            assertTrue(cached.isFile());
            try (FileOutputStream out = new FileOutputStream(cached)) {
                Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // After the cache file is overwritten with a 10 px bitmap, that bitmap is shown, so a
            // cached image is read rather than fetched again.
            assertEquals(10, splash(true).getWidth());
            UnitySplashSDK.getInstance().onHideSplash();
            idle();
            // Hiding the splash removes every child from the player view.
            assertEquals(0, m_player.getChildCount());

            TestSupport.server().setSplashName("../escape.png");
            // A name with "../" falls back to the bundled image, and nothing is written outside
            // splashCache.
            assertEquals(def.getWidth(), splash(true).getWidth());
            assertFalse(new File(app.getExternalCacheDir(), "escape.png").exists());
        } finally {
            TestSupport.server().setMaintenance(false);
            TestSupport.server().setSplashName("maintain.png");
        }
    }

    @Test
    public void pushMessagePostsNotificationOpeningTheGame() {
        // The message id becomes the notification id, so 7 is looked up below.
        Intent start = new Intent(app, PushService.class).putExtra(QdPushService.EXTRA_ID, 7)
                .putExtra(QdPushService.EXTRA_TITLE, "开服活动").putExtra(QdPushService.EXTRA_CONTENT, "今晚八点开新服");
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("开服活动", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("今晚八点开新服", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens `X3DGameActivity`.
        assertEquals(X3DGameActivity.class.getName(), opens.getComponent().getClassName());
        // The push channel has to exist with an importance other than NONE, or the notification
        // would not show.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, nm.getNotificationChannel("com.telvotec.x3dgame.push").getImportance());
        // A start without a message posts nothing.
        Robolectric.buildService(PushService.class, new Intent(app, PushService.class)).create().startCommand(0, 2);
        // The count stays at one because the start without extras added nothing.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void voiceRecordsReportsFileAndDurationThenPlaysAndEnds() throws Exception {
        gameActivity();
        File dir = app.getFilesDir();
        SoundRecorderHelper.startRecord(dir.getPath());
        idle();
        // The running recorder is read from `SoundRecorderHelper`'s static field to follow its
        // state.
        MediaRecorder first = ReflectionHelpers.getStaticField(SoundRecorderHelper.class, "mRecorder");
        // A second start replaces the running recorder and releases it.
        SoundRecorderHelper.startRecord(dir.getPath());
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        MediaRecorder recorder = ReflectionHelpers.getStaticField(SoundRecorderHelper.class, "mRecorder");
        // The output path is taken before stopping, to match it against the reported file name.
        String output = shadowOf(recorder).getOutputPath();
        // A real second passes, so the reported duration is 1 or 2 seconds.
        Thread.sleep(1000);
        SoundRecorderHelper.stopRecord();
        idle();
        // The finish message has the form "file@seconds".
        String[] finished = lastSent("SoundRecorderHelper_OnRecordFinish").split("@");
        assertEquals(new File(dir, "record/local/" + finished[0]).getPath(), output);
        assertTrue(finished[0].matches("record_android_\\d+\\.amr") && finished[1].matches("[12]"));

        String folder = dir.getPath() + "/record/local";
        // The shadow media player needs media info for the path before it can prepare; 3000 ms is
        // registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + "/" + finished[0]), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each created player is captured so the first and second playbacks can be checked
        // separately.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundRecorderHelper.playRecord(finished[0], folder);
        idle();
        assertTrue(players.get(0).isPlaying());
        // `endRecord` stops playback but leaves the player in the STOPPED state until the next
        // play releases it.
        SoundRecorderHelper.endRecord();
        idle();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(0)).getState());
        // Playing again releases the earlier player.
        SoundRecorderHelper.playRecord(finished[0], folder);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());

        // A folder that cannot be made (a file is in its way) leaves no recorder behind.
        File blocked = new File(dir, "blocked");
        // A plain file named "blocked" stops the record folders from being created beneath it.
        blocked.createNewFile();
        SoundRecorderHelper.startRecord(blocked.getPath());
        idle();
        assertNull(ReflectionHelpers.getStaticField(SoundRecorderHelper.class, "mRecorder"));
    }

    @Test
    public void locationReportsLatestFixUntilStopped() {
        gameActivity();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        // The last known GPS fix is what `startUpdatingLocation` reports first.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.5, 114.3));
        LocationHelper.startUpdatingLocation();
        idle();
        assertEquals(30.5, LocationHelper.getLatitude(), 1e-9);
        assertTrue(LocationHelper.isPendingUpdate());
        // The pending flag is cleared here, so the next assert proves a new fix sets it again.
        LocationHelper.setPendingUpdate(false);
        shadowOf(lm).simulateLocation(fix(31.23, 121.47));
        idle();
        assertTrue(LocationHelper.isPendingUpdate());
        assertEquals(31.23, LocationHelper.getLatitude(), 1e-9);
        assertEquals(121.47, LocationHelper.getLongitude(), 1e-9);
        LocationHelper.stopUpdatingLocation();
        idle();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Stopping removes every listener and resets the latitude to 0.
        assertEquals(0, LocationHelper.getLatitude(), 0);
    }

    @Test
    public void gpsDistanceInMetres() {
        // One degree of longitude at the equator is about 111319.5 m (6378137 m × π/180), checked
        // to within 1 m.
        assertEquals(111319.5, LocationHelper.calcGPSDistance(0, 0, 0, 1), 1);
        assertEquals(0, LocationHelper.calcGPSDistance(31.23, 121.47, 31.23, 121.47), 0);
    }

    @Test
    public void notchAnsweredForWindowWithAndWithoutCutout() {
        X3DGameActivity plain = gameActivity();
        assertFalse(NotchScreenAdjustHelper.hasNotchScreen(plain));
        assertEquals(0, NotchScreenAdjustHelper.getNotchSize(plain));

        X3DGameActivity notched = gameActivity();
        // The window system reports a cutout at the top to the game window.
        ViewRootImpl root = notched.getWindow().getDecorView().getViewRootImpl();
        // The insets state is copied from the window's controller, then given a cutout 80 px tall
        // at the top.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        root.getInsetsController().onStateChanged(state);
        idle();
        assertTrue(NotchScreenAdjustHelper.hasNotchScreen(notched));
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // The notch size reported is the status bar height, not the 80 px cutout height.
        assertEquals(statusBar, NotchScreenAdjustHelper.getNotchSize(notched));
        // The system's "force black" setting hides the notch; a window kept clear of it has none.
        Settings.Global.putInt(app.getContentResolver(), "force_black", 1);
        assertEquals(0, NotchScreenAdjustHelper.getNotchSize(notched));
        // A window laid out never into the cutout is treated as having no notch.
        notched.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        assertFalse(NotchScreenAdjustHelper.hasNotchScreen(notched));
    }

    @Test
    public void wxShareHandsImageAndWebPageToWeChatSdk() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Share settings are static fields of `LanbeBexManager`, set before each share call.
        LanbeBexManager.wx_sharing_appid = "wx0123456789abcdef";
        LanbeBexManager.wx_sharing_img = BASE + "/img/share.png";
        LanbeBexManager.wxSharingImg(0);
        TestSupport.waitFor(() -> wxLog("sendReq img") != null);
        // Each share logs its request with the scene number and the send result, which is false
        // here.
        assertTrue(wxLog("sendReq img").endsWith(" scene=0: false"));
        LanbeBexManager.wx_sharing_title_img = BASE + "/img/thumb.png";
        LanbeBexManager.wx_sharing_title = "一起来玩";
        LanbeBexManager.wx_sharing_web_url = BASE + "/game.html";
        LanbeBexManager.wxSharingUrl(1);
        TestSupport.waitFor(() -> wxLog("sendReq webpage") != null);
        assertTrue(wxLog("sendReq webpage").endsWith(" scene=1: false"));
        // WeChat is not installed: registration is refused, so each share asks again.
        assertEquals("registerApp wx0123456789abcdef: false", wxLog("registerApp"));
        // Two registerApp lines show that registration is tried again on each share.
        assertEquals(2, ShadowLog.getLogsForTag("WxSharing").stream().filter(l -> l.msg.startsWith("registerApp")).count());
        // An image that cannot be read is not shared.
        LanbeBexManager.wx_sharing_img = BASE + "/img/missing";
        LanbeBexManager.wxSharingImg(1);
        TestSupport.waitFor(() -> wxLog("share image not loaded") != null);
        // The unreadable image logs "share image not loaded", and no third request is sent.
        assertEquals(1, ShadowLog.getLogsForTag("WxSharing").stream().filter(l -> l.msg.startsWith("sendReq img")).count());
    }

    // ---- helpers ----

    private UnityPlayer m_player;

    /** A game activity started with the server's check set; the splash bitmap it shows. */
    private Bitmap splash(boolean maintenance) {
        // Sets the server's maintenance flag, then starts a new game activity, whose start-up
        // check reads it.
        TestSupport.server().setMaintenance(maintenance);
        m_player = gameActivity().getUnityPlayer();
        // The splash bitmap appears after start-up work completes, so the test waits for it.
        TestSupport.waitFor(() -> shownSplash() != null);
        return shownSplash();
    }

    private Bitmap shownSplash() {
        // Treats each child of the player view as an ImageView and returns the first bitmap found,
        // or null.
        for (int i = 0; i < m_player.getChildCount(); i++) {
            ImageView v = (ImageView) m_player.getChildAt(i);
            if (v.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) v.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    private static X3DGameActivity gameActivity() {
        return Robolectric.buildActivity(X3DGameActivity.class).setup().get();
    }

    private static int floatViews(Activity activity) {
        // Counts `AVCallFloatView`s among the views that the shadow window manager holds for this
        // activity.
        int n = 0;
        for (Object v : Shadow.<ShadowWindowManagerImpl>extract(activity.getWindowManager()).getViews()) {
            n += v instanceof AVCallFloatView ? 1 : 0;
        }
        return n;
    }

    private static Location fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // The fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The message of the last UnitySendMessage to that method, or null. */
    private static String lastSent(String method) {
        // Scans every recorded message and keeps the last one whose method matches. Entry [1] is
        // the method and [2] the message.
        String found = null;
        for (String[] m : UnityPlayer.sentMessages()) {
            found = m[1].equals(method) ? m[2] : found;
        }
        return found;
    }

    private static String wxLog(String prefix) {
        // Returns the first "WxSharing" log message that starts with the prefix, or null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WxSharing")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs everything posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String path) throws Exception {
        // Reads the whole response body from the test server as UTF-8.
        try (InputStream in = new URL(BASE + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
