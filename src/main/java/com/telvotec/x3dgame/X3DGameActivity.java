/*
 * Hosts the Unity player as the activity's whole content and ties the framework helpers and the
 * registered platform SDK to this activity. onCreate builds and focuses the player, then hands the
 * activity to the splash, sound recorder and location helpers. After that, each lifecycle
 * callback, new intent and activity result is forwarded to PlatformHelper, whose static hooks do
 * nothing while no SDK is registered. Back goes through the SDK's quit flow when
 * PlatformHelper.isSdkQuit() is true, and otherwise through the game's own confirm dialog; both
 * paths end in finish().
 */
package com.telvotec.x3dgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.telvotec.x3dgame.lib.LocationHelper;
import com.telvotec.x3dgame.lib.PlatformHelper;
import com.telvotec.x3dgame.lib.SoundRecorderHelper;
import com.telvotec.x3dgame.lib.UnitySplashSDK;
import com.unity3d.player.UnityPlayer;

/**
 * The game activity: shows the Unity player with the splash over it, starts the framework
 * helpers, and passes its lifecycle, new intents, activity results and Back to the platform SDK
 * registered with PlatformHelper (a subclass registers it after super.onCreate).
 */
public class X3DGameActivity extends Activity {
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Null until onCreate runs, so getUnityPlayer returns null before then.
     */
    protected UnityPlayer mUnityPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is created before setContentView because it is the view that fills the
        // window; requestFocus gives it focus so key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Runs after setContentView, so the player is already the content when the splash starts;
        // the recorder and location helpers get the same activity.
        UnitySplashSDK.getInstance().onCreate(this, savedInstanceState);
        SoundRecorderHelper.init(this);
        LocationHelper.init(this);
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /**
     * A meta-data value of this activity, else of the application, as a String (numbers included);
     * null when neither has it.
     */
    public String getMetaData(String name) {
        try {
            PackageManager pm = getPackageManager();
            // Activity meta-data is read first; metaData is null when the activity declares none,
            // which the null check below covers.
            Bundle meta = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (meta == null || !meta.containsKey(name)) {
                // Only reached when the activity lacks the key, so an activity entry wins over an
                // application entry of the same name.
                meta = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
            if (meta != null && meta.containsKey(name)) {
                // String.valueOf turns non-string values into text; for example, an integer
                // meta-data value 100 comes back as "100".
                return String.valueOf(meta.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The game's own quit dialog, used when the SDK has none. Confirming finishes the activity.
     */
    public void exitCommonDialog() {
        // Posting to the UI thread lets game scripts call this from any thread, since the dialog
        // must be built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(X3DGameActivity.this)
                        .setTitle("退出游戏")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // False while no SDK is registered, so a bare activity always shows exitCommonDialog.
        if (PlatformHelper.isSdkQuit()) {
            // finish is handed over as the quit action so the SDK can end the activity after its
            // own flow.
            PlatformHelper.doSdkQuit(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            exitCommonDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformHelper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformHelper.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity is still alive; the other
        // callbacks forward after calling super.
        PlatformHelper.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launch intent instead of this
        // newer one.
        setIntent(intent);
        PlatformHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its requestCode, and the SDK picks out its own.
        PlatformHelper.onActivityResult(requestCode, resultCode, data);
    }
}
