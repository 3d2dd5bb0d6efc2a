/*
 * Holds static helpers that the SDK screens share, reached directly or through the singleton. init
 * keeps the application context and takes the server base URL from manifest meta-data when none is
 * set. It then queues an sdk_config request whose reply replaces the open pay types and display
 * settings. httpGet queues each request as a Message to LTHttpHandler on one lazily started
 * HandlerThread. Every URL builder prefixes s_serverUrl, so init must run before them. The rest
 * saves accounts through LTSQLiteHelper, checks input with a toast on failure, sizes views and
 * keeps the current game order for the pay sign request.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * SDK helpers: server URLs, HTTP on a background thread (through LTHttpHandler), input checks,
 * saved accounts, view sizing, and the settings the server gives at init.
 */
public class LTUtil {
	/**
	 * init treats resultCode 0 as success and parses resultStr as the JSON reply.
	 */
	public interface HttpCallback {
		void httpCallback(int requestType, int resultCode, String resultStr);
	}

	/** Server address, read from the application meta-data "lanbebex_server_url" in init. */
	public static String s_serverUrl = "";

	// Set from the login reply and the user centre
	public static int s_phonesign = 0;
	public static int s_realNameNumberSign = 0;
	public static int realNameNumber = 0;
	public static String s_userPhone = "";
	public static String user_id = "";
	public static boolean isLoadPlatCurrency = false;

	public static int s_acitvityType = 0;
	public static int s_isfirstStart = 0;

	// Settings from the server (/api/sdk_config), fetched in init
	public static int mId_auth = 0;
	public static String mDisPlay_game = "0";
	/**
	 * Volatile, replaced whole and never changed after it is stored, so isOpenPayType sees a
	 * complete old or new set. It stays empty until the config reply arrives, so before then no
	 * pay type counts as open.
	 */
	private static volatile Set<Integer> s_openPayTypes = new HashSet<Integer>();

	private static final int REQUEST_SDK_CONFIG = 0;
	private static final String TAG = "lanbebexSdk";

	private static LTUtil s_instance = new LTUtil();
	/**
	 * Holds the application context rather than the activity, so the static reference keeps no
	 * screen alive. checkNetInfo falls back to ResId.s_context while this is null.
	 */
	private static Context s_context = null;
	private static LanbeBexPayInfo s_payInfo = null;

	private static HandlerThread s_httpThread = null;
	private static LTHttpHandler s_httpHandler = null;

	public static LTUtil getInstance() {
		return s_instance;
	}

	/**
	 * Takes the server address from the manifest unless one is already set (e.g. by a test), and asks
	 * the server for the SDK settings.
	 */
	public void init(Activity activity) {
		s_context = activity.getApplicationContext();
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			// Only an empty s_serverUrl is replaced, and only by a non-empty meta-data value.
			if (s_serverUrl.equals("") && info.metaData != null) {
				String url = info.metaData.getString("lanbebex_server_url");
				if (url != null && !url.equals(""))
					s_serverUrl = url;
			}
		} catch (Exception e) {
			// A failed lookup leaves s_serverUrl as it was; the config request below is sent
			// anyway.
			e.printStackTrace();
		}

		httpGet(REQUEST_SDK_CONFIG, getSdkConfigUrl(), new HttpCallback() {
			@Override
			public void httpCallback(int requestType, int resultCode, String resultStr) {
				if (resultCode != 0) {
					Log.e(TAG, "sdk config fail " + resultStr);
					return;
				}
				try {
					JSONObject obj = new JSONObject(resultStr);
					// A missing "ret" or "data" key throws into the catch, as a reply that is not
					// JSON does.
					if (obj.getInt("ret") != 0) {
						Log.e(TAG, "sdk config fail " + obj.optString("msg"));
						return;
					}
					JSONObject data = obj.getJSONObject("data");
					// The new set is built aside and stored only after the loop, so a bad element
					// leaves the previous set and all settings below unchanged.
					Set<Integer> types = new HashSet<Integer>();
					JSONArray arr = data.optJSONArray("pay_types");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++)
							types.add(arr.getInt(i));
					}
					s_openPayTypes = types;
					// Missing keys fall back to 0, "0" and "" respectively.
					mId_auth = data.optInt("id_auth", 0);
					mDisPlay_game = data.optString("display_game", "0");
					LanbeBexManager.PLATFORM_GAME_PAYMONEY = data.optString("platform_pay_money", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean isOpenPayType(int payType) {
		return s_openPayTypes.contains(payType);
	}

	//-----------------http-------------------------
	public static void httpGet(int requestType, String url, HttpCallback cb) {
		// The request type, callback and URL travel together in one Message; Message.obtain reuses
		// pooled instances.
		Message msg = Message.obtain();
		msg.what = requestType;
		msg.obj = cb;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		// A HandlerThread handles its messages one at a time in queue order, so requests run in
		// sequence.
		getHttpHandler().sendMessage(msg);
	}

	/**
	 * synchronized so that two first calls cannot start two threads; the thread is never quit and
	 * serves every later request.
	 */
	private static synchronized LTHttpHandler getHttpHandler() {
		if (s_httpHandler == null) {
			s_httpThread = new HandlerThread("lanbebex_http");
			s_httpThread.start();
			s_httpHandler = new LTHttpHandler(s_httpThread.getLooper());
		}
		return s_httpHandler;
	}

	public static void runMainThread(Runnable runnable) {
		// Posts even when already on the main thread, so the runnable always runs later, never
		// inline.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	//-----------------saved accounts-------------------------
	/** Saves an account, keeping its "has logged in" mark (false for a new one). */
	public void saveUserData(Context context, String user, String password) {
		LTUserData old = getUserData(context, user);
		// The row is read first so that saving a new password does not clear the logged-in mark.
		saveUserData(context, user, password, old != null && old.isLogin);
	}

	/**
	 * Saves an account as the most recent one; only the newest LTSQLiteHelper.MAX_COUNT accounts
	 * are kept.
	 */
	public void saveUserData(Context context, String user, String password, boolean isLogin) {
		if (user == null || user.equals(""))
			return;
		LTSQLiteHelper helper = new LTSQLiteHelper(context);
		// Reuses an existing row so its id and other fields carry over; only the password, mark
		// and time change.
		LTUserData info = findUser(helper.queryData(null, null), user);
		if (info == null) {
			info = new LTUserData();
			info.userName = user;
		}
		info.SetSrcPassword(password == null ? "" : password);
		info.isLogin = isLogin;
		// The zero-padded fields, from year down to milliseconds, make text order match time
		// order, which queryNewestFirst relies on. Locale.US keeps the digits ASCII.
		info.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		helper.saveData(info);

		List<LTUserData> list = queryNewestFirst(helper);
		// In newest-first order the rows past the limit are the oldest: with a limit of 5 and 7
		// rows, indexes 5 and 6 are deleted.
		for (int i = LTSQLiteHelper.MAX_COUNT; i < list.size(); i++)
			helper.deleteData(list.get(i).id);
	}

	/** Saved accounts, the most recently saved first. */
	public List<LTUserData> getUserDataList(Context context) {
		return queryNewestFirst(new LTSQLiteHelper(context));
	}

	public LTUserData getUserData(Context context, String user) {
		return findUser(new LTSQLiteHelper(context).queryData(null, null), user);
	}

	public void deleteUserData(Context context, String user) {
		LTSQLiteHelper helper = new LTSQLiteHelper(context);
		// Removes every row with that name, duplicates included; a null name removes nothing.
		for (LTUserData data : helper.queryData(null, null)) {
			if (user != null && user.equals(data.userName))
				helper.deleteData(data.id);
		}
	}

	private static List<LTUserData> queryNewestFirst(LTSQLiteHelper helper) {
		// Rows saved in the same millisecond are ordered by the higher id first.
		return helper.queryData(null, LTSQLiteHelper.LAST_TIME + " DESC, " + LTSQLiteHelper.ID + " DESC");
	}

	private static LTUserData findUser(List<LTUserData> list, String user) {
		for (LTUserData data : list) {
			if (data.userName != null && data.userName.equals(user))
				return data;
		}
		return null;
	}

	//-----------------checks-------------------------
	/** False (with a toast) when there is no connected network. */
	public static boolean checkNetInfo() {
		Context context = s_context != null ? s_context : ResId.s_context;
		if (context == null) {
			Log.e(TAG, "checkNetInfo: sdk not init");
			// Without any context the check cannot run, so the caller is let through.
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** Account name (or phone number): 4-20 letters, digits or underscores; then the password. */
	public static boolean checkNameAndPassword(Context context, String name, String password) {
		// && stops at the first failure, so at most one toast shows.
		return matches(context, name, "[A-Za-z0-9_]{4,20}", "用户名不能为空", "用户名必须为4-20位字母、数字或下划线")
				&& checkPassword(context, password);
	}

	/** Phone number: 11 digits. */
	public static boolean checkPhoneName(Context context, String phone) {
		return matches(context, phone, "\\d{11}", "手机号不能为空", "手机号必须为11位数字");
	}

	public static boolean checkPhoneNameAndPassword(Context context, String phone, String password) {
		return checkPhoneName(context, phone) && checkPassword(context, password);
	}

	/** SMS code: 4-8 digits. */
	public static boolean checkCode(Context context, String code) {
		return matches(context, code, "\\d{4,8}", "验证码不能为空", "验证码格式不正确");
	}

	/** Password: 6-20 visible ASCII characters (letters, digits, symbols; no spaces). */
	public static boolean checkPassword(Context context, String password) {
		// 0x21-0x7E is printable ASCII without the space, so spaces and non-ASCII characters fail.
		return matches(context, password, "[\\x21-\\x7E]{6,20}", "密码不能为空", "密码必须为6-20位字母、数字或符号");
	}

	// False, with the toast that fits, when the value is empty or does not match the pattern
	private static boolean matches(Context context, String value, String pattern, String emptyMsg, String badMsg) {
		// String.matches needs the whole value to match. Null or "" gives the empty message, a
		// mismatch gives the format message, and a null msg means the value is valid.
		String msg = (value == null || value.equals("")) ? emptyMsg : value.matches(pattern) ? null : badMsg;
		if (msg != null)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		return msg == null;
	}

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobile(Context context, String phone) {
		// Unlike matches, a null value gets the same toast as a wrong number.
		if (phone == null || !phone.matches("1\\d{10}")) {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	//-----------------misc-------------------------
	public static String randNumberStr(int length) {
		// Each digit is uniform over 0-9 and leading zeros can occur, so parsing the result as a
		// number may drop digits. A length of 0 gives "".
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds non-negative results to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5 px.
		return (int) (dip * density + 0.5f);
	}

	/** Sizes an image: width and height in px, then margins top, left, right, bottom in px. */
	public static void createImageSize(ImageView view, int width, int height, int top, int left,
			int right, int bottom) {
		setSizeAndMargins(view, new RelativeLayout.LayoutParams(width, height), width, height, top, left,
				right, bottom);
	}

	/**
	 * Sizes a text view in a RelativeLayout: width and height (px or MATCH_PARENT/WRAP_CONTENT), text
	 * size in sp (0 keeps it), then margins top, left, right, bottom in px.
	 */
	public static void createRelativeTextTitleSize(TextView view, int width, int height, int textSize,
			int top, int left, int right, int bottom) {
		// A size of 0 or below keeps the current text size.
		if (textSize > 0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		setSizeAndMargins(view, new RelativeLayout.LayoutParams(width, height), width, height, top, left,
				right, bottom);
	}

	/** As createRelativeTextTitleSize, for a text view in a LinearLayout. */
	public static void createLinearTextTitleSize(TextView view, int width, int height, int textSize,
			int top, int left, int right, int bottom) {
		if (textSize > 0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		setSizeAndMargins(view, new LinearLayout.LayoutParams(width, height), width, height, top, left,
				right, bottom);
	}

	// Keeps the view's own margin params (so its parent's rules stay) or uses the new ones
	private static void setSizeAndMargins(View view, ViewGroup.MarginLayoutParams newParams, int width,
			int height, int top, int left, int right, int bottom) {
		ViewGroup.LayoutParams old = view.getLayoutParams();
		ViewGroup.MarginLayoutParams params = old instanceof ViewGroup.MarginLayoutParams
				? (ViewGroup.MarginLayoutParams) old : newParams;
		// Writing into the params and then calling setLayoutParams makes the view lay out again.
		params.width = width;
		params.height = height;
		// setMargins takes left, top, right, bottom, not the top-first order of this method's
		// arguments.
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	public static void updatePayInfo(LanbeBexPayInfo payInfo) {
		// Read by getPlatFormSignUrl; PayViewFragment clears it when its screen is destroyed,
		// unless a newer order has replaced it.
		s_payInfo = payInfo;
	}

	public static LanbeBexPayInfo getPayInfo() {
		return s_payInfo;
	}

	//-----------------urls-------------------------
	private static String enc(String value) {
		try {
			// A null value becomes an empty parameter. Form encoding turns spaces into "+" and
			// escapes "&" and "=", so a value cannot split the query.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String getSdkConfigUrl() {
		// Until init sets s_serverUrl, every builder here yields a bare path such as
		// "/api/sdk_config?app_id=...".
		return s_serverUrl + "/api/sdk_config?app_id=" + enc(LanbeBexManager.getAppId());
	}

	public static String getLoginUrl(Context context, String user, String password) {
		return s_serverUrl + "/api/login?app_id=" + enc(LanbeBexManager.getAppId())
				+ "&user_name=" + enc(user) + "&password=" + enc(password);
	}

	public static String getRegisterUrl(Context context, String user, String password, String code) {
		return s_serverUrl + "/api/register?app_id=" + enc(LanbeBexManager.getAppId())
				+ "&user_name=" + enc(user) + "&password=" + enc(password) + "&code=" + enc(code);
	}

	public static String getSendCodeUrl(Context context, String user, String phone, String type) {
		return s_serverUrl + "/api/send_code?user_name=" + enc(user) + "&phone=" + enc(phone)
				+ "&type=" + enc(type);
	}

	public static String getModifyUrl(Context context, String user, String oldPassword,
			String newPassword, String code, String type) {
		return s_serverUrl + "/api/modify_password?user_name=" + enc(user)
				+ "&old_password=" + enc(oldPassword) + "&new_password=" + enc(newPassword)
				+ "&code=" + enc(code) + "&type=" + enc(type);
	}

	public static String getBindingMobile(Context context, String user, String phone, String code,
			String type) {
		return s_serverUrl + "/api/bind_phone?user_name=" + enc(user) + "&phone=" + enc(phone)
				+ "&code=" + enc(code) + "&type=" + enc(type);
	}

	public static String getSumbitUrl(String realName, String idNumber, String userId) {
		return s_serverUrl + "/api/real_name_submit?user_id=" + enc(userId)
				+ "&real_name=" + enc(realName) + "&id_number=" + enc(idNumber);
	}

	public static String getCheckRealNameUrl() {
		return s_serverUrl + "/api/real_name_check?user_id=" + enc(LTUserData.s_curUserId);
	}

	public static String getSeePlatformCurrentyUrl() {
		return s_serverUrl + "/api/balance?user_id=" + enc(LTUserData.s_curUserId);
	}

	public static String getNoticationUrl() {
		return s_serverUrl + "/api/notices?app_id=" + enc(LanbeBexManager.getAppId())
				+ "&user_id=" + enc(LTUserData.s_curUserId);
	}

	public static String getNewsCoreUrl(int page) {
		return s_serverUrl + "/api/news?page=" + page;
	}

	/** type 1 = consumption records, 2 = recharge records. */
	public static String getRecordoRechargeBillBook(int type, int page) {
		return s_serverUrl + "/api/bills?user_id=" + enc(LTUserData.s_curUserId) + "&type=" + type
				+ "&page=" + page;
	}

	public static String getGameCenterUrl(int page) {
		return s_serverUrl + "/api/games?page=" + page;
	}

	public static String getGiftBagUrl(int page) {
		return s_serverUrl + "/api/gift_games?user_id=" + enc(LTUserData.s_curUserId) + "&page=" + page;
	}

	public static String getGiftReceiceUrl(int page, int gameId) {
		return s_serverUrl + "/api/gifts?user_id=" + enc(LTUserData.s_curUserId) + "&game_id=" + gameId
				+ "&page=" + page;
	}

	public static String getCardCenterUrl(int page) {
		return s_serverUrl + "/api/cards?user_id=" + enc(LTUserData.s_curUserId) + "&page=" + page;
	}

	/** Pay sign request: the order fields come from the game order kept by updatePayInfo, empty when none is kept. */
	public static String getPlatFormSignUrl(Context context, int payType, String money) {
		// Read once so that every order field comes from the same order even if updatePayInfo runs
		// meanwhile.
		LanbeBexPayInfo info = s_payInfo;
		// The currency is a number and is appended unencoded; the server and role fields come from
		// the LTUserData statics.
		return s_serverUrl + "/api/pay_sign?app_id=" + enc(LanbeBexManager.getAppId())
				+ "&user_id=" + enc(LTUserData.s_curUserId)
				+ "&pay_type=" + payType
				+ "&money=" + enc(money)
				+ "&order_id=" + enc(info == null ? "" : info.getOrderId())
				+ "&goods_name=" + enc(info == null ? "" : info.getGoodsName())
				+ "&goods_des=" + enc(info == null ? "" : info.getGoodsDes())
				+ "&extra_data=" + enc(info == null ? "" : info.getExtraData())
				+ "&notify_url=" + enc(info == null ? "" : info.getNotifyUrl())
				+ "&currency=" + (info == null ? "" : String.valueOf(info.getCurrency()))
				+ "&server_id=" + enc(LTUserData.s_serverId)
				+ "&server_name=" + enc(LTUserData.s_serverName)
				+ "&role_id=" + enc(LTUserData.s_roleId)
				+ "&role_name=" + enc(LTUserData.s_roleName)
				+ "&role_level=" + enc(LTUserData.s_roleLevel);
	}
}
