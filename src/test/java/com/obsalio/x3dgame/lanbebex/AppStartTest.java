/*
 * Runs the app's launch chain under Robolectric. The launcher's `SplashActivity` starts
 * `PermissionsActivity`, which asks for permissions and starts `MainActivity` once they are
 * granted, or once a denial is final. Each next activity is built from the intent its predecessor
 * started, so the tests follow the same hand-offs as a real start. `answer` replays a permission
 * result after clearing the pending-request flag, and `nextStarted` advances the main looper until
 * the splash screen moves on.
 */
package com.obsalio.x3dgame.lanbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.lanbebex.sdk.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as its user starts it: the launcher's SplashActivity, then PermissionsActivity
 * (the permissions granted as a user would), then MainActivity with the SDK initialised.
 * Also the start runner: `mvn -q test -Dtest=AppStartTest -Dstart.log=true` prints each activity
 * reached and the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void launcherReachesMainActivityWithSdkInitialised() {
        // Sending Robolectric's log to stdout makes the run print the SDK log as it goes.
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the next activity only after looper time passes, so it is
        // polled for up to 30 simulated seconds.
        Intent next = nextStarted(splash, Duration.ofSeconds(30));
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());

        Activity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        // Nothing granted yet: the activity asks and stays.
        assertEquals(2, shadowOf(permissions).getLastRequestedPermission().requestedPermissions.length);
        // Drops any intent already queued, so the next read sees only what the permission result
        // triggers.
        shadowOf(permissions).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empty arrays are passed, so the activity has to re-check the grants it now holds instead
        // of reading the results.
        permissions.onRequestPermissionsResult(0, new String[0], new int[0]);
        next = shadowOf(permissions).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        boolean initialised = false;
        // SDK start-up is detected by the "init sdk succ!" log message, matched anywhere in the
        // log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            initialised |= "init sdk succ!".equals(item.msg);
        }
        assertTrue(initialised);
        System.out.println("reached: SplashActivity -> PermissionsActivity -> MainActivity");
    }

    @Test
    public void aPermissionDeniedForGoodStillStartsTheGame() {
        Activity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Denied once, and the system may still ask: the activity asks again and stays.
        for (String p : asked) {
            shadowOf(permissions.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        shadowOf(permissions).getNextStartedActivity();
        answer(permissions, asked, denied);
        // A denial the system may still ask about makes the activity launch the system permission
        // request again, which Robolectric records as a started intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(permissions).getNextStartedActivity().getAction());
        // With the second permission now denied for good, the same reply moves on to
        // `MainActivity`.
        shadowOf(permissions.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], false);
        answer(permissions, asked, denied);
        assertEquals(MainActivity.class.getName(), shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
    }

    /** Delivers a reply as the system does, which first ends the pending request. */
    private static void answer(Activity activity, String[] permissions, int[] results) {
        // `Activity` rejects a new permission request while this flag is set. Clearing it lets the
        // handler ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(0, permissions, results);
    }

    private static Intent nextStarted(Activity activity, Duration max) {
        Intent next = null;
        // The loop makes two half-second steps per second of `max`, so 30 s gives up to 60 looper
        // advances, then returns null.
        for (int i = 0; next == null && i < max.getSeconds() * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
