package com.telvotec.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the game and the registered platform SDK. The game's scripts call the statics
 * named after the SDK hooks (without "_Qd"); those that open screens run on the activity's UI
 * thread. Results go back to the game object GAME_OBJECT through UnityPlayer.UnitySendMessage.
 */
public class PlatformHelper {
    public static final String GAME_OBJECT = "GameMain";
    public static final String METHOD_LOGIN_RESULT = "PlatformHelper_LoginResult";
    public static final String METHOD_RELOGIN = "PlatformHelper_Relogin";

    private static IQdSDKAbstract sSdk = null;
    private static Activity sActivity = null;

    /**
     * Registers the SDK adapter and the game activity it works in. The adapter is already
     * initialised (its constructor ran _Qdinit).
     */
    public static void init(IQdSDKAbstract sdk, Activity activity) {
        sSdk = sdk;
        sActivity = activity;
    }

    private static void runOnUiThread(Runnable r) {
        sActivity.runOnUiThread(r);
    }

    // ---- called by the game's scripts ----

    public static void openLogin() {
        runOnUiThread(new Runnable() {
            public void run() { sSdk._QdopenLogin(); }
        });
    }

    public static void openYYBLogin(final int qdPlatform) {
        runOnUiThread(new Runnable() {
            public void run() { sSdk._QdopenYYBLogin(qdPlatform); }
        });
    }

    public static void openPay(final String loginArgs, final int payid, final int money, final int rolelevel, final int vipLevel, final int chargeRMB, final String orderid, final String userid, final String productId, final String productName, final float price, final String productDesp, final String callBackURL, final String serverid, final String reserver, final String orderno) {
        runOnUiThread(new Runnable() {
            public void run() {
                sSdk._QdopenPay(loginArgs, payid, money, rolelevel, vipLevel, chargeRMB, orderid, userid, productId, productName, price, productDesp, callBackURL, serverid, reserver, orderno);
            }
        });
    }

    public static void logout(String logoutArgs) {
        sSdk._Qdlogout(logoutArgs);
    }

    public static void exit() {
        runOnUiThread(new Runnable() {
            public void run() { sSdk._Qdexit(); }
        });
    }

    public static void setUserInfo(int payIds, int serverId, int line, String userid, String channel, String serverName, String roleName, int roleLevel, String balance) {
        sSdk._QdsetUserInfo(payIds, serverId, line, userid, channel, serverName, roleName, roleLevel, balance);
    }

    public static void openUserPanel() {
        runOnUiThread(new Runnable() {
            public void run() { sSdk._QdopenUserPanel(); }
        });
    }

    public static void showDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            public void run() { sSdk._QdshowDialog(title, message); }
        });
    }

    public static void doSdkQuit(final Runnable quitAction) {
        runOnUiThread(new Runnable() {
            public void run() { sSdk._QddoSdkQuit(quitAction); }
        });
    }

    /**
     * False while no SDK is registered: the game then quits through its own dialog.
     */
    public static boolean isSdkQuit() {
        return sSdk != null && sSdk._QdisSdkQuit();
    }

    public static void CallSdkFuncFromLua(final String actionName, final String actionParams, final String callback) {
        runOnUiThread(new Runnable() {
            public void run() { sSdk._QdCallSdkFuncFromLua(actionName, actionParams, callback); }
        });
    }

    // ---- the game activity's lifecycle; an X3DGameActivity may run with no SDK registered ----

    public static void onStart() {
        if (sSdk != null) sSdk._QdonStart();
    }

    public static void onResume() {
        if (sSdk != null) sSdk._QdonResume();
    }

    public static void onPause() {
        if (sSdk != null) sSdk._QdonPause();
    }

    public static void onStop() {
        if (sSdk != null) sSdk._QdonStop();
    }

    public static void onRestart() {
        if (sSdk != null) sSdk._QdonRestart();
    }

    public static void onDestory() {
        if (sSdk != null) sSdk._QdonDestory();
    }

    public static void onNewIntent(Intent intent) {
        if (sSdk != null) sSdk._QdonNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sSdk != null) sSdk._QdonActivityResult(requestCode, resultCode, data);
    }

    // ---- reports from the SDK to the game ----

    /**
     * args holds key/value pairs, e.g. {"userId", id, "sessionId", sid}; the game receives them
     * as one JSON object.
     */
    public static void loginResult(String[] args) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < args.length; i += 2) {
                json.put(args[i], args[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD_LOGIN_RESULT, json.toString());
    }

    /**
     * The SDK logged the user out: the game shows its login again.
     */
    public static void relogin() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD_RELOGIN, "");
    }
}
