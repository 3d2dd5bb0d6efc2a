/*
 * Connects the game engine's platform hooks to the LanbeBex SDK. Setup reads the app credentials
 * from the activity meta-data and starts the SDK. Login and role-info results go back through
 * PlatformHelper, pay builds an SDK order, and activity lifecycle events are forwarded one to one.
 * The activity stored at init is used by every later call, so _Qdinit has to run first, which the
 * constructor ensures.
 */
package com.obsalio.x3dgame.lanbebex;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanbebex.sdk.LanbeBexDataMode;
import com.lanbebex.sdk.LanbeBexExitCallback;
import com.lanbebex.sdk.LanbeBexLoginCallback;
import com.lanbebex.sdk.LanbeBexLogoutCallback;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.LanbeBexUserInfo;
import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.telvotec.x3dgame.X3DGameActivity;
import com.telvotec.x3dgame.lib.IQdSDKAbstract;
import com.telvotec.x3dgame.lib.PlatformHelper;

/**
 * Bridges the game's IQdSDKAbstract hooks to LanbeBexManager. MainActivity creates one instance
 * per game activity.
 */
public class GamePlatformSdk extends IQdSDKAbstract {
    private static final String TAG = GamePlatformSdk.class.getName();
    /**
     * Set once in _Qdinit; every SDK call and UI action below goes through it.
     */
    private X3DGameActivity mContext = null;

    private String appId;
    private String appKey;
    private String appTag;
    private boolean isLogin = false;
    /**
     * True until the first _QdsetUserInfo call, which uses it to decide whether that first report
     * is a role creation or a server entry.
     */
    private boolean first_login = true;

    public GamePlatformSdk(Activity context) {
        _Qdinit(context);
    }

    @Override
    public void _Qdinit(Activity context) {
        // Because of this cast, the activity passed in must be an X3DGameActivity; otherwise a
        // ClassCastException is thrown before the SDK is initialised.
        mContext = (X3DGameActivity) context;

        appId = mContext.getMetaData("appId");
        appKey = mContext.getMetaData("appKey");
        appTag = mContext.getMetaData("appTag");

        LanbeBexManager.init(mContext, appId, appKey, appTag, true);
        // When the SDK signals a logout, the login flag is cleared and PlatformHelper.relogin is
        // asked to start the login flow again.
        LanbeBexManager.setLogoutCallback(new LanbeBexLogoutCallback() {
            @Override
            public void run() {
                isLogin = false;
                Log.i("LanbeBexDemo", "logout!");
                PlatformHelper.relogin();
            }
        });
    }

    @Override
    public void _QdopenLogin() {
        LanbeBexManager.login(mContext, new LanbeBexLoginCallback() {
            @Override
            public void run(int code, String msg, LanbeBexLoginCallback.Data data) {
                // Only code 0 is acted on; any other code is dropped here, so the game gets no
                // loginResult for a failed attempt.
                if (code == 0) {
                    isLogin = true;
                    // The floating window goes through runOnUiThread, so the view work runs on the
                    // UI thread whatever thread delivers this callback.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowUtil.show(mContext);
                        }
                    });

                    //userId和sessionId是登录后返回的
                    PlatformHelper.loginResult(new String[]{"userId", data.userId, "sessionId", data.sessionId});
                    Log.i("LanbeBexDemo", "login userId:" + data.userId + " sessionId:" + data.sessionId);
                }
            }
        });
    }

    @Override
    public void _QdopenYYBLogin(int qdPlatform) {

    }

    @Override
    public void _QdopenPay(String loginArgs, int payid, int money, int rolelevel, int vipLevel, int chargeRMB, String orderid, String userid, String productId, String productName, float price, String productDesp, String callBackURL, String serverid, String reserver, String orderno) {
        Log.e("OrderId",callBackURL);
        // The amount is money converted to double. The product name fills both the name and the
        // description, the order id is taken from the callBackURL argument and payid goes into the
        // currency field, with extra info and notify URL left empty.
        LanbeBexPayInfo payInfo = (new LanbeBexPayInfo.Builder()).setMoney((double) money).setGoodsName(productName).setGoodsDes(productName)
                .setOrderId(callBackURL).setExtraInfo("").setCurrency(payid).setNotifyUrl("").build();
        LanbeBexManager.pay(mContext, payInfo);
    }

    @Override
    public void _Qdlogout(String logoutArgs) {
        LanbeBexManager.logout(mContext);
    }

    @Override
    public void _Qdexit() {
    }

    @Override
    public void _QdsetUserInfo(int payIds, int serverId, int line, String userid, String channel, String serverName, String roleName, int roleLevel, String balance) {
        // Example: a first call with roleLevel 1 gives CREATE_ROLE, and one with level 5 gives
        // ENTER_SERVER; every later call on this instance gives LEVEL_UPDATE whatever the level.
        LanbeBexDataMode mode;
        if (first_login) {
            first_login = false;
            if (roleLevel == 1) {
                mode = LanbeBexDataMode.CREATE_ROLE;
            } else {
                mode = LanbeBexDataMode.ENTER_SERVER;
            }
        } else {
            mode = LanbeBexDataMode.LEVEL_UPDATE;
        }
        // Role id, VIP level and balance are sent as fixed values whatever the arguments.
        LanbeBexManager.setUserInfo(mode, new LanbeBexUserInfo.Builder().setRoleId("1").setRoleName(roleName).setRoleLevel(roleLevel + "").setServerId(serverId + "").setServerName(serverName)
                .setPartyName("").setVipLevel("0").setBalance("0").setRoleCreateTime("").setRoleLevelUpdateTime("").build());
    }

    @Override
    public void _QdopenUserPanel() {

    }

    @Override
    public void _QdshowDialog(String title, String message) {

    }

    @Override
    public void _QdonStart() {
    }

    @Override
    public void _QdonResume() {
        // The window is shown here and removed in _QdonPause, so it exists only while the activity
        // is in the foreground.
        FloatWindowUtil.show(mContext);
        LanbeBexManager.onResume(mContext);
    }

    @Override
    public void _QdonPause() {
        FloatWindowUtil.removeView();
        LanbeBexManager.onPause(mContext);
    }

    @Override
    public void _QdonDestory() {
        LanbeBexManager.onDestroy(mContext);
    }

    @Override
    public void _QdonStop() {
        LanbeBexManager.onStop(mContext);
    }

    @Override
    public void _QdonRestart() {
        LanbeBexManager.onRestart(mContext);
    }

    @Override
    public void _QdonNewIntent(Intent intent) {
        LanbeBexManager.onNewIntent(intent);
    }

    @Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
        LanbeBexManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void _QddoSdkQuit(Runnable quitAction) {
        // The SDK decides which quit path applies: its own dialog reports through onSdkExit, and a
        // channel without a dialog triggers onNoSdkExitProvide, which falls back to the game's
        // common exit dialog.
        LanbeBexManager.exit(mContext, new LanbeBexExitCallback() {
            @Override
            public void onSdkExit(Boolean isDefaultDialog) {
                // On a confirmed exit the home screen is brought up first and then the process is
                // killed; on a cancel only a log line is written and the game keeps running.
                if (isDefaultDialog.booleanValue()) {
                    Log.i("LanbeBexDemo", "有渠道退出，退出成功");
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    Log.i("LanbeBexDemo", "有渠道退出，退出取消");
                }
            }

            @Override
            public void onNoSdkExitProvide() {
                Log.i("LanbeBexDemo", "无渠道退出框，使用游戏退出框");
                mContext.exitCommonDialog();
            }
        });
    }

    @Override
    public boolean _QdisSdkQuit() {
        return true;
    }

    @Override
    public void _QdCallSdkFuncFromLua(String actionName, String actionParams, String callback) {

    }
}
