/*
 * Static entry point that a game calls to set up the SDK, log in, pay, log out, exit and share,
 * with all state held in static fields shared by every caller. init records the app id, key, tag,
 * debug flags and host activity. On API 23+ without READ_PHONE_STATE it asks for that permission
 * and stops; onRequestPermissionsResult then calls init again with the stored values. login and
 * pay need s_isInit to be true. They write ACTIVITY_TYPE_LOGIN or ACTIVITY_TYPE_PAY into
 * LTUtil.s_acitvityType and start LanbeBexActivity. Login results come back through loginCallback,
 * and logout clears LTUserData before firing the logout callback.
 */
package com.lanbebex.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.heepay.plugin.exception.CrashHandler;
import com.bramelio.plugin.api.BramelioPlugin;
import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.lanbebex.sdk.Util.LTHttpHandler;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.ysdk.WxSharing;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 描述:龙腾SDK统一接口管理类
 */
public class LanbeBexManager {
	/**
	 * Created when the class loads. Every other member is static, so this instance carries no
	 * state of its own.
	 */
	protected static LanbeBexManager s_instance = new LanbeBexManager();
	protected static String s_appId = "";
	protected static String s_appKey = "";
	protected static String s_appTag = ""; // 渠道
	/**
	 * Becomes true only when init gets past the permission check. login and pay refuse to run
	 * while it is false, and a second init returns at once once it is true.
	 */
	protected static boolean s_isInit = false;
	protected static boolean s_isDebug = false;

	public static String SDK_VERSION = "1.0.0";

	/**
	 * login and pay store one of these two values in LTUtil.s_acitvityType just before starting
	 * LanbeBexActivity.
	 */
	public static int ACTIVITY_TYPE_LOGIN = 0x0;
	public static int ACTIVITY_TYPE_PAY = 0x1;

	// 标记界面状态
	public static int PAY_SUCCESS_STATUS;
	/**
	 * LanbeBexPayStatusActivity reads this only when PAY_SUCCESS_STATUS is neither 1 nor 2, and
	 * shows the fail fragment for 1 or 2. Both fields start at 0, which shows no fragment at all.
	 */
	public static int PAY_FAIL_STATUS;

	public static int BIllBOOK_TYPE_RECODE = 1; // 消费记录
	public static int BILLBOOK_TYPE_RECHARGE = 2; // 充值记录

	public static String PLATFORM_GAME_PAYMONEY = "";
	public static String ALI_GAME_PAYMONEY = "";
	public static String WX_GAME_PAYMONEY = "";

	public static int CHECK_PAY_METHOD = 0x0;

	/**
	 * init sets this from the same isDebug argument as s_isDebug, so the two flags always hold the
	 * same value after init.
	 */
	protected static boolean s_isSdkDebug = false;

	/**
	 * Assigned only inside doDitchInit, so it stays null until that method runs.
	 */
	public static BramelioPlugin bramelioPlugin;

	// 微信分享信息
	public static String wx_sharing_appid = "";
	/**
	 * The wx_sharing_* fields are read each time a share call runs, so they can be changed between
	 * shares. The exception is wx_sharing_appid, which is used only when WxSharing first
	 * registers.
	 */
	public static String wx_sharing_img = "";

	/**
	 * The thumbnail, title and link used by wxSharingUrl.
	 */
	public static String wx_sharing_title_img = "";
	public static String wx_sharing_title = "";
	public static String wx_sharing_web_url = "";

	/**
	 * 获取实例
	 */
	public static LanbeBexManager getInstance() {
		return s_instance;
	}

	public static boolean isDebug() {
		return s_isDebug;
	}

	public static boolean isSdkDebug() {
		return s_isSdkDebug;
	}

	public static String getAppId() {
		return s_appId;
	}

	public static String getAppKey() {
		return s_appKey;
	}

	public static String getAppTag() {
		// An empty channel tag falls back to the app id. For example, with appId "abc" and appTag
		// "", this returns "abc".
		if ("".equals(s_appTag)) {
			return s_appId;
		}
		return s_appTag;
	}

	public static String getVersion() {
		return SDK_VERSION;
	}

	// =================================================================================================================
	// 生命周期
	public static void onNewIntent(Intent intent) {
	}

	public static void onStop(Activity context) {

	}

	public static void onDestroy(Activity context) {

	}

	public static void onRestart(Activity context) {

	}

	public static void onPause(Activity context) {

	}

	public static void onResume(Activity context) {

	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	// 6.0权限申请
	@TargetApi(23)
	public static void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// 0 is the request code that init uses for its READ_PHONE_STATE request.
		if (requestCode == 0) // 判断请求码是否为0
		{
			// An empty grantResults array, which happens when the dialog is dismissed, takes the
			// denial branch. When the permission is granted, init runs again with the values
			// stored on the first call; s_isInit is still false, so it now passes the permission
			// check.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 如果授权，直接执行，没有询问框
				init(m_activity, s_appId, s_appKey, s_appTag, s_isDebug);
			} else {
				// On denial only a toast appears. s_isInit stays false, so later login and pay
				// calls show the init-failure toast.
				Toast.makeText(m_activity,
						"拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", Toast.LENGTH_SHORT)
						.show();

			}
		}
	}

	// =========================================================================

	// SDK接口
	protected static LanbeBexLoginCallback s_loginCallback = null;
	protected static LanbeBexLogoutCallback s_logoutCallback = null;
	protected static LanbeBexExitCallback s_exitCallback = null;

	/**
	 * The host activity from init. pay, setUserInfo, the share calls and the permission result all
	 * use it, and it is null before init.
	 */
	public static Activity m_activity = null;

	public static void init(final Activity context, String appId,
			String appKey, final String appTag, final boolean isDebug) {
		// A repeated call is ignored entirely, so arguments passed after a successful init have no
		// effect.
		if (s_isInit) {
			return;
		}

		// The values are stored before the permission check so that onRequestPermissionsResult can
		// replay init with them.
		s_appId = appId;
		s_appKey = appKey;
		s_appTag = appTag;
		s_isDebug = isDebug;
		s_isSdkDebug = isDebug;

		m_activity = context;

		if (Build.VERSION.SDK_INT >= 23) {
			int permission = m_activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

			Log.i("AudioRecorder", "check permission = " + permission);

			if (permission != PackageManager.PERMISSION_GRANTED) {
				m_activity.requestPermissions(
						new String[] { Manifest.permission.READ_PHONE_STATE }, 0);

				// Returns without setting s_isInit. Setup finishes only when the permission result
				// arrives.
				return;
			}
		}

		// Marks the first launch. If firstStart.txt is missing, LTUtil.s_isfirstStart is set to 1
		// and the file is written, so later launches leave the flag alone. init does not wait for
		// this thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// openFileOutput writes into the same getFilesDir directory, so the exists
					// check and the write refer to the same file.
					String path = m_activity.getFilesDir().getPath()
							+ "/firstStart.txt";

					File file = new File(path);
					if (!file.exists()) {

						LTUtil.s_isfirstStart = 1;
						FileOutputStream fos = m_activity.openFileOutput(
								"firstStart.txt", Context.MODE_PRIVATE);
						fos.write(("true").getBytes());
						fos.close();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

		// runOnUiThread runs the task immediately when init is already on the UI thread; otherwise
		// it queues the task. In that second case s_isInit below can be true before LTUtil's init
		// has run.
		m_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LTUtil.getInstance().init(m_activity);

			}
		});

		s_isInit = true;

		if (s_isDebug) {
			Log.i("lanbebexSdk", "init sdk succ!");
		}

	}

	public static void login(Activity context, LanbeBexLoginCallback callback) {

		if (!s_isInit) {
			Toast.makeText(context, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			Log.e("lanbebexSdk", "login fail: not init sdk!");
			return;
		}

		// Only one login callback is kept, so a new login call replaces the previous one.
		s_loginCallback = callback;
		doDitchLogin(context);

	}

	public static void logout(Activity context) {

		// s_curUserId is filled by httpCallback on a successful login. When it is empty, logout
		// does nothing and no logout callback fires.
		if (!LTUserData.s_curUserId.equals("")) {
			// 登出时保存用户名和密码
			LTUtil.getInstance().saveUserData(context,
					LTUserData.s_curUserName, LTUserData.s_curPassword);
			LTUserData.s_curUserId = "";
			LTUserData.s_hasLogin = false;

			logoutCallback();
		}

	}

	public static void setLogoutCallback(LanbeBexLogoutCallback callback) {
		s_logoutCallback = callback;
	}

	public static void exit(Activity context, LanbeBexExitCallback callback) {

		// A null callback returns early. doDitchExit calls a method on the stored callback, so it
		// must not be null.
		if (callback == null) {
			return;
		}

		s_exitCallback = callback;
		doDitchExit(context);
	}

	public static void pay(Activity context, LanbeBexPayInfo payInfo) {
		if (!s_isInit) {
			Toast.makeText(context, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			Log.e("lanbebexSdk", "pay fail: not init sdk!");
			return;
		}
		if (LTUserData.s_curUserId.equals("")) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// getMoney unboxes the Double. A value such as 0.005 is rejected, while 0.01 passes.
		if (payInfo.getMoney() < 0.01) {
			Toast.makeText(context, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
			Log.e("lanbebexSdk", "pay fail: money must be more than 0!");
			return;
		}
		// This check and the order-id check below only log; the player sees no toast.
		if (payInfo.getGoodsName().equals("")) {
			Log.e("lanbebexSdk", "pay fail: goodsName empty!");
			return;
		}
		if (payInfo.getOrderId().equals("")) {
			Log.e("lanbebexSdk", "pay fail: userOrderId empty!");
			return;
		}

		LTUtil.s_acitvityType = ACTIVITY_TYPE_PAY;
		// The pay data is stored in LTUtil before the activity starts.
		LTUtil.updatePayInfo(payInfo);
		// The activity starts from the one stored by init, not from the context passed in.
		doDitchPay(m_activity, "");
	}

	/**
	 * Handles login responses only (type 1). On code 0 it reads the "data" field's text, parses
	 * that as a second JSON object, and takes user_id and session_id from it. A missing key lands
	 * in the catch block, and then no callback fires.
	 */
	private static void httpCallback(int type, int code, String data) {

		LanbeBexLoginCallback.Data loginData = new LanbeBexLoginCallback.Data();

		if (type == 1) {

			try {
				if (code == 0) {
					String jsonData = new JSONObject(data).getString("data");

					JSONObject userJson = new JSONObject(jsonData);

					// The user id is stored in LTUserData before the callback runs, so pay and
					// logout see a logged-in user from inside the callback.
					LTUserData.s_curUserId = userJson.getString("user_id");
					loginData.userId = LTUserData.s_curUserId;
					loginData.sessionId = userJson.getString("session_id");

					loginCallback(LanbeBexLoginCallback.SUCCEED, "succeed", loginData);
				} else {

					// On failure the callback still receives a Data object, with userId and
					// sessionId left unset.
					loginCallback(LanbeBexLoginCallback.FAIL, "fail", loginData);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static void loginCallback(int code, String msg,
			LanbeBexLoginCallback.Data data) {
		if (s_loginCallback != null) {
			s_loginCallback.run(code, msg, data);
		}
	}

	public static void logoutCallback() {
		if (s_logoutCallback != null) {
			s_logoutCallback.run();
		}
	}

	public static void setUserInfo(LanbeBexDataMode mode, LanbeBexUserInfo info) {
		info.getRoleId();
		// The info is copied into LTUserData. doDitchUserInfo then receives the mode, but its body
		// is empty.
		LTUserData.updateUserInfo(info);
		doDitchUserInfo(m_activity, mode);
	}

	// ==========================================================================================================

	// 游戏分享部分
	public static void wxSharingInit() {

		// Registration happens only once. Changing wx_sharing_appid after the first share has no
		// effect.
		if (!WxSharing.isRegister) {
			WxSharing.init(m_activity, wx_sharing_appid);
		}
	}

	public static void wxSharingImg(int isSharingTimeLine) {

		wxSharingInit();
		WxSharing.wxSharingImg(m_activity, isSharingTimeLine, wx_sharing_img);
	}

	public static void wxSharingUrl(int isSharingTimeLine) {

		wxSharingInit();
		WxSharing.wxSharingUrl(m_activity, isSharingTimeLine,
				wx_sharing_title_img, wx_sharing_title, wx_sharing_web_url);
	}

	// ===========================================================================================================

	protected static LTUtil.HttpCallback m_httpCallback = null;

	/**
	 * Any request that is still pending is disconnected first, so only the latest request can
	 * reach httpCallback.
	 */
	private static void httpRequest(int httpType, String strUrl) {
		if (m_httpCallback != null) {
			LTHttpHandler.disconnect(m_httpCallback);
		}

		m_httpCallback = new LTUtil.HttpCallback() {
			@Override
			public void httpCallback(int type, int code, String jsonData) {
				// Cleared before forwarding, so a later httpRequest does not try to disconnect a
				// callback that has already finished.
				m_httpCallback = null;

				Log.i("LanbebexSdk", "httpCallback:" + jsonData);

				LanbeBexManager.httpCallback(type, code, jsonData);
			}
		};
		LTUtil.httpGet(httpType, strUrl, m_httpCallback);
	}

	public static void showFloatView(Activity context) {

		FloatWindowUtil.show(context);

	}

	public static void hideFloatView() {
		FloatWindowUtil.removeView();
	}

	// =========================================================================

	// =========================================================================
	protected static void doDitchInit(Context context) {

		// 初始化支付插件
		bramelioPlugin = BramelioPlugin.getInstance().init(context);
		bramelioPlugin.unCkeckEnvironment();

		// 崩溃日志
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);
	}

	/**
	 * The activity starts from the calling activity itself, so no new-task flag is needed.
	 */
	private static void doDitchLogin(Activity context) {
		LTUtil.s_acitvityType = ACTIVITY_TYPE_LOGIN;
		Intent intent = new Intent(context.getBaseContext(),
				LanbeBexActivity.class);
		context.startActivity(intent);
	}

	private static void doDitchPay(Activity context, String webUrl) {
		// 跳转到支付界面
		LTUtil.s_acitvityType = ACTIVITY_TYPE_PAY;

		Intent intent = new Intent(context.getBaseContext(),
				LanbeBexActivity.class);
		context.startActivity(intent);

	}

	private static void doDitchLogout(Activity context) {
	}

	private static void doDitchExit(Activity context) {

		// There is no SDK exit screen; control returns to the game at once through
		// onNoSdkExitProvide.
		s_exitCallback.onNoSdkExitProvide();
	}

	private static void doDitchUserInfo(Activity context, LanbeBexDataMode mode) {

	}

}
