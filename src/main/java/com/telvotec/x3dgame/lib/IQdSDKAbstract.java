package com.telvotec.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * The hooks a platform SDK adapter implements. PlatformHelper forwards the game scripts' calls
 * and the game activity's lifecycle to the adapter registered with PlatformHelper.init.
 */
public abstract class IQdSDKAbstract {
    public abstract void _Qdinit(Activity context);

    public abstract void _QdopenLogin();

    public abstract void _QdopenYYBLogin(int qdPlatform);

    public abstract void _QdopenPay(String loginArgs, int payid, int money, int rolelevel, int vipLevel, int chargeRMB, String orderid, String userid, String productId, String productName, float price, String productDesp, String callBackURL, String serverid, String reserver, String orderno);

    public abstract void _Qdlogout(String logoutArgs);

    public abstract void _Qdexit();

    public abstract void _QdsetUserInfo(int payIds, int serverId, int line, String userid, String channel, String serverName, String roleName, int roleLevel, String balance);

    public abstract void _QdopenUserPanel();

    public abstract void _QdshowDialog(String title, String message);

    public abstract void _QdonStart();

    public abstract void _QdonResume();

    public abstract void _QdonPause();

    public abstract void _QdonDestory();

    public abstract void _QdonStop();

    public abstract void _QdonRestart();

    public abstract void _QdonNewIntent(Intent intent);

    public abstract void _QdonActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Quits through the SDK; quitAction is the game's own way to quit.
     */
    public abstract void _QddoSdkQuit(Runnable quitAction);

    /**
     * True when quitting must go through _QddoSdkQuit.
     */
    public abstract boolean _QdisSdkQuit();

    public abstract void _QdCallSdkFuncFromLua(String actionName, String actionParams, String callback);
}
