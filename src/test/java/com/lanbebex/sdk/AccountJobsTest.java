/*
 * Drives the SDK's account flows under Robolectric. A test starts the game's MainActivity, asks
 * PlatformHelper to open login, builds the LanbeBexActivity that this starts, then types into and
 * taps its views, looked up by resource name through ResId. Asynchronous work is awaited with
 * TestSupport.waitFor or by idling the main looper. Outcomes are read from the latest toast, the
 * fragment tagged "flag", the server's records through TestSupport.server(), and the messages
 * listed by UnityPlayer.sentMessages(). Accounts are usually made directly on the server over HTTP
 * with random names, so tests do not depend on each other, and TestSupport.reset() runs before
 * each test.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbebex.sdk.Util.HorizontalListView;
import com.lanbebex.sdk.Util.LTEncryptDecrypt;
import com.lanbebex.sdk.Util.LTSQLiteHelper;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.Util.SharePrefrenceUtils;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.sdk.fragment.NetworkProcotolViewFragment;
import com.lanbebex.sdk.fragment.NoticeFragment;
import com.lanbebex.sdk.fragment.RealNameAuthenticationViewFragment;
import com.lanbebex.sdk.fragment.RegisterViewFragment;
import com.lanbebex.sdk.fragment.UserCenterFragment;
import com.obsalio.x3dgame.lanbebex.MainActivity;
import com.telvotec.x3dgame.lib.PlatformHelper;
import com.unity3d.player.UnityPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The account jobs, started from the game's calls and driven by taps on the SDK's views. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The same server the SDK is configured with; get() uses it to set up accounts directly.
	 */
	private static final String BASE = "http://127.0.0.1:" + TestSupport.PORT;
	private static final Random RND = new Random();
	/**
	 * Set by openLogin, or built directly when a test needs the permission flow.
	 */
	private MainActivity m_game;
	/**
	 * The login activity whose views view() searches; tests replace it whenever they open login
	 * again.
	 */
	private Activity m_sdk;
	/**
	 * Kept so a test can destroy the login activity through its controller.
	 */
	private ActivityController<LanbeBexActivity> m_sdkCtl;

	@Before
	public void setUp() {
		// Clears the server's accounts, codes and orders before each test.
		TestSupport.reset();
	}

	@Test
	public void initAsksForThePermissionAndCompletesWhenGranted() {
		// No permission is granted first, so MainActivity requests READ_PHONE_STATE as it starts.
		m_game = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				shadowOf(m_game).getLastRequestedPermission().requestedPermissions[0]);
		// Taking this intent off the queue means the later null check sees only what openLogin and
		// openPay start.
		shadowOf(m_game).getNextStartedActivity(); // the system's permission dialog
		PlatformHelper.openLogin();
		idle();
		// Before the permission is granted, init has not run, so login only shows the init-failure
		// toast.
		assertEquals("初始化失败，请重启游戏", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Pay is refused the same way as login, and nothing is started.
		PlatformHelper.openPay("", 1, 6, 1, 0, 6, "", "", "p1", "钻石", 6f, "", "order1", "1", "", "");
		idle();
		assertEquals("初始化失败，请重启游戏", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m_game).getNextStartedActivity());
		// A denial only shows a toast, and init still does not run.
		m_game.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_PHONE_STATE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", ShadowToast.getTextOfLatestToast());

		// The grant is set in the shadow before the result is reported, in case the activity
		// checks the permission state itself.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		m_game.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_PHONE_STATE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// Pay type 9 being open is taken as the sign that init has fetched its configuration from
		// the server.
		TestSupport.waitFor(() -> LTUtil.getInstance().isOpenPayType(9));
		// These three values come from that configuration; mId_auth 1 is the value the real-name
		// test relies on.
		assertEquals(BASE, LTUtil.s_serverUrl);
		assertEquals(1, LTUtil.mId_auth);
		assertEquals("1", LTUtil.mDisPlay_game);
		// A second init with other arguments leaves the app id at lanbebex_game.
		LanbeBexManager.init(m_game, "other", "key", "tag", false);
		assertEquals("lanbebex_game", LanbeBexManager.getAppId());
		PlatformHelper.openLogin();
		idle();
		// Once init is done, openLogin starts the SDK's login activity.
		assertEquals(LanbeBexActivity.class.getName(), shadowOf(m_game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginFromGame() throws Exception {
		String user = newAccount("pass123");
		openLogin();
		login(user, "pass123");
		// After a successful login the notice fragment is shown.
		TestSupport.waitFor(() -> shown() instanceof NoticeFragment);
		// The first recorded message is the login result: index 1 is the method and index 2 is the
		// JSON payload built by PlatformHelper.loginResult.
		String[] sent = UnityPlayer.sentMessages().get(0);
		assertEquals(PlatformHelper.METHOD_LOGIN_RESULT, sent[1]);
		JSONObject result = new JSONObject(sent[2]);
		assertEquals(LTUserData.s_curUserId, result.getString("userId"));
		// The session id the server issues is 32 characters long.
		assertEquals(32, result.getString("sessionId").length());
		assertTrue(LTUtil.getInstance().getUserData(m_sdk, user).isLogin);
		assertEquals("登录成功 ", ShadowToast.getTextOfLatestToast());
		// A successful login also adds an AVCallFloatView to the game activity's window manager.
		ShadowWindowManagerImpl windows = Shadow.extract(m_game.getWindowManager());
		assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof AVCallFloatView));
	}

	@Test
	public void loginErrorsGiveTheirMessageAndNoLogin() throws Exception {
		String user = newAccount("pass123");
		openLogin();
		// Each row holds a user name, a password and the toast expected: wrong password, unknown
		// account, empty name, empty password.
		String[][] cases = {{user, "wrong99", "密码错误"}, {"nobody" + user, "pass123", "帐号不存在"},
				{"", "pass123", "用户名不能为空"}, {user, "", "密码不能为空"}};
		for (String[] c : cases) {
			// Clearing the toast keeps waitToast from matching the previous case's message.
			ShadowToast.reset();
			login(c[0], c[1]);
			waitToast(c[2]);
		}
		LTUtil.s_serverUrl = "http://127.0.0.1:1"; // nothing listens there
		login(user, "pass123");
		waitToast("登录失败 ");
		// With no active network, the toast appears without any waiting, so the check happens
		// before a request is made.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		login(user, "pass123");
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// After all these failures the screen is still the login form, nothing was sent to the
		// game, and no account was saved.
		assertTrue(shown() instanceof LoginViewFragment);
		assertTrue(UnityPlayer.sentMessages().isEmpty());
		assertNull(LTUtil.getInstance().getUserData(m_sdk, user));
	}

	@Test
	public void aLoginReplyWithoutItsOtherFieldsStillLogsIn() throws Exception {
		String user = newAccount("pass123");
		openLogin();
		// The reply holds only user_id, session_id and is_bindphone.
		HttpServer s = TestSupport.serve(() -> "{\"ret\":0,\"data\":{\"user_id\":\"7\",\"session_id\":\"s7\",\"is_bindphone\":0}}");
		try {
			// Set only after openLogin, because init sets s_serverUrl from the configuration.
			LTUtil.s_serverUrl = "http://127.0.0.1:" + s.getAddress().getPort();
			login(user, "pass123");
			TestSupport.waitFor(() -> !UnityPlayer.sentMessages().isEmpty());
			// The user id reported to the game is the one from this reply.
			assertEquals("7", new JSONObject(UnityPlayer.sentMessages().get(0)[2]).getString("userId"));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void autoLoginCountsDownAndCancelStopsIt() throws Exception {
		String user = newAccount("pass123");
		Context app = RuntimeEnvironment.getApplication();
		// A saved account together with the LoginIdentifacation flag sets up the auto login that
		// the countdown below shows.
		LTUtil.getInstance().saveUserData(app, user, "pass123", true);
		SharePrefrenceUtils.saveBooleanData(app, UserCenterFragment.LoginIdentifacation, true);
		openLogin();
		// Leaving the screen while its wait dialog shows takes the dialog with it.
		Dialog first = ShadowDialog.getLatestDialog();
		m_sdkCtl.destroy();
		assertFalse(first.isShowing());
		// A new login screen, so the countdown starts again.
		openLogin();
		// The wait dialog's text counts down from 3 to 2.
		assertEquals("3秒后自动登录", waitText());
		TestSupport.waitFor(() -> "2秒后自动登录".equals(waitText()));
		TestSupport.waitFor(() -> shown() instanceof NoticeFragment);
		assertEquals(user, LTUserData.s_curUserName);
		// Exactly one login result, so the destroyed first screen did not also log in.
		assertEquals(1, UnityPlayer.sentMessages().size());

		PlatformHelper.openLogin();
		idle();
		m_sdk = Robolectric.buildActivity(LanbeBexActivity.class, shadowOf(m_game).getNextStartedActivity()).setup().get();
		// The cancel button lives in the wait dialog, not in the activity, so it is looked up
		// there.
		ShadowDialog.getLatestDialog().findViewById(ResId.getResId("id", "lanbebex_wait_btn_cancel")).performClick();
		// Waiting three seconds lets a countdown that was not stopped reach its login.
		long end = System.currentTimeMillis() + 3000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(shown() instanceof LoginViewFragment);
		assertEquals(1, UnityPlayer.sentMessages().size());
		assertFalse(LTUserData.s_isLogin);
	}

	@Test
	public void savedAccountsDropDownKeepsTheNewestAndFillsBothFields() {
		Application app = RuntimeEnvironment.getApplication();
		// Two more than the store keeps, so the two oldest accounts, user0 and user1, are dropped.
		int count = LTSQLiteHelper.MAX_COUNT + 2;
		for (int i = 0; i < count; i++) {
			LTUtil.getInstance().saveUserData(app, "user" + i, "pwd00" + i);
		}
		List<LTUserData> saved = LTUtil.getInstance().getUserDataList(app);
		assertEquals(LTSQLiteHelper.MAX_COUNT, saved.size());
		// The list is newest first.
		assertEquals("user" + (count - 1), saved.get(0).userName);
		assertNull(LTUtil.getInstance().getUserData(app, "user1"));
		// The accounts stay in the app's own storage, away from shared storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), LTSQLiteHelper.DATABASE_DIR).exists());
		assertTrue(new File(app.getFilesDir(), LTSQLiteHelper.DATABASE_DIR + "/" + LTSQLiteHelper.DATABASE_NAME).exists());
		// The cipher used for saved passwords before Android 6 gives back what it was given.
		assertEquals("pwd001", LTEncryptDecrypt.decrypt(LTEncryptDecrypt.encrypt("pwd001")));
		openLogin();
		// The login form starts with the newest saved account.
		assertEquals("user" + (count - 1), text("lanbebex_login_edit_user"));
		tap("lanbebex_login_layout_arrow");
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(LTSQLiteHelper.MAX_COUNT, list.getCount());
		// Because the list is newest first, row 0 is user(count-1) and row 3 is user(count-4);
		// with count 7, row 3 is user3.
		View row = list.getAdapter().getView(3, null, list);
		list.performItemClick(row, 3, 0);
		assertEquals("user" + (count - 4), text("lanbebex_login_edit_user"));
		// Picking a row fills the password too.
		assertEquals("pwd00" + (count - 4), text("lanbebex_login_edit_password"));

		EditText password = (EditText) view("lanbebex_login_edit_password");
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// The eye icon toggles the field between hidden and shown input, so two taps bring it back
		// to hidden.
		tap("lanbebex_login_layout_eye");
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		tap("lanbebex_login_layout_eye");
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void accountRegistrationWithItsRulesThenLogin() throws Exception {
		openLogin();
		tap("lanbebex_login_btn_register");
		// The agreement link opens the protocol fragment, and its close button returns to
		// registration.
		tap("agree_internet_agreement");
		assertTrue(shown() instanceof NetworkProcotolViewFragment);
		tap("image_go_close");
		assertTrue(shown() instanceof RegisterViewFragment);
		// Switches the registration form to account mode.
		tap("lanbebex_user_register_btn");
		register("9abcdef", "pass123");
		assertEquals("用户名首字母必须为字母", ShadowToast.getTextOfLatestToast());
		register("ab", "pass123");
		assertEquals("用户名必须为4-20位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
		// The agree box starts checked: this tap clears it, so registering is refused, and the
		// next tap checks it again.
		tap("check_agree_intnet_agreement");
		String user = "r" + (100000000 + RND.nextInt(900000000));
		register(user, "pass123");
		assertEquals("您必须同意网络服务协议", ShadowToast.getTextOfLatestToast());
		tap("check_agree_intnet_agreement");
		// newAccount returns a name already on the server, so registering it again fails with the
		// exists message.
		register(newAccount("other1"), "pass123");
		waitToast("注册失败:帐号已存在");
		register(user, "pass123");
		TestSupport.waitFor(() -> shown() instanceof NoticeFragment);
		// The server stored the password as registered.
		assertEquals("pass123", TestSupport.server().password(user));
		assertEquals(PlatformHelper.METHOD_LOGIN_RESULT, UnityPlayer.sentMessages().get(0)[1]);
		assertEquals(user, LTUserData.s_curUserName);
	}

	@Test
	public void fastRegistrationRetriesATakenGeneratedName() throws Exception {
		openLogin();
		tap("lanbebex_login_text_fast_register");
		String first = text("lanbebex_register_edit_user");
		// The generated name is one lowercase letter followed by seven digits.
		assertTrue(first.matches("[a-z]\\d{7}"));
		// Taking the generated name on the server first forces the form to retry with a new one.
		newAccount(first, "other1");
		type("lanbebex_register_edit_password", "pass123");
		tap("lanbebex_register_btn_register");
		TestSupport.waitFor(() -> shown() instanceof NoticeFragment);
		String user = LTUserData.s_curUserName;
		assertTrue(user.matches("[a-z]\\d{7}") && !user.equals(first));
		assertEquals("pass123", TestSupport.server().password(user));
		// The account made first keeps its own password.
		assertEquals("other1", TestSupport.server().password(first));
	}

	@Test
	public void phoneRegistrationWithSmsCodeThenLogin() throws Exception {
		openLogin();
		tap("lanbebex_login_btn_register");
		tap("lanbebex_user_register_btn"); // account mode, then back: registering again opens the phone form
		tap("lanbebex_register_btn_return");
		tap("lanbebex_login_btn_register");
		// With an empty phone number, no code is sent and the server has none recorded.
		tap("lanbebex_register_get_code_btn");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.server().lastCode("", "register"));
		register(newPhone(), "pass123");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// In this form, the lanbebex_register_edit_phone field holds the SMS code, while the phone
		// number goes into lanbebex_register_edit_user.
		type("lanbebex_register_edit_phone", "123456");
		register(newPhoneAccount("pass123"), "pass123");
		waitToast("帐号已存在");
		String phone = newPhone();
		type("lanbebex_register_edit_user", phone);
		tap("lanbebex_register_get_code_btn");
		TestSupport.waitFor(() -> TestSupport.server().lastCode(phone, "register") != null);
		String code = TestSupport.server().lastCode(phone, "register");
		// Whichever of 111111 or 222222 differs from the real code is typed, so the code is sure
		// to be wrong.
		type("lanbebex_register_edit_phone", code.equals("111111") ? "222222" : "111111");
		type("lanbebex_register_edit_password", "pass123");
		tap("lanbebex_register_btn_register");
		waitToast("注册失败:验证码错误");
		type("lanbebex_register_edit_phone", code);
		tap("lanbebex_register_btn_register");
		TestSupport.waitFor(() -> shown() instanceof NoticeFragment);
		// The server recorded the phone number for the new account.
		assertEquals(phone, TestSupport.server().phone(phone));
		assertEquals(phone, LTUserData.s_curUserName);
		assertEquals(PlatformHelper.METHOD_LOGIN_RESULT, UnityPlayer.sentMessages().get(0)[1]);
	}

	@Test
	public void findPasswordBySmsCodeThenLoginWithTheNewOne() throws Exception {
		String phone = newPhoneAccount("oldpass1");
		// A second saved account, used later to check that a reset leaves its password alone.
		String other = newAccount("otherpw1");
		LTUtil.getInstance().saveUserData(RuntimeEnvironment.getApplication(), other, "otherpw1");
		openLogin();
		tap("lanbebex_login_find_password");
		// Each row holds a phone input and the toast it gives when a code is requested.
		String[][] sendChecks = {{"", "手机号不能为空"}, {"12345", "手机号必须为11位数字"}, {"23456789012", "请输入正确的手机号"}};
		for (String[] c : sendChecks) {
			type("lanbebex_find_password_edit_phone", c[0]);
			tap("lanbebex_find_password_get_code_btn");
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Each row holds a code, a new password and the toast it gives when submitted.
		String[][] submitChecks = {{"", "newpass1", "验证码不能为空"}, {"12a", "newpass1", "验证码格式不正确"},
				{"123456", "12345", "密码必须为6-20位字母、数字或符号"}};
		// A phone with no account, so the final submit passes the local checks and the server
		// answers that the account is missing.
		type("lanbebex_find_password_edit_phone", newPhone());
		for (String[] c : submitChecks) {
			resetPassword(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		resetPassword("123456", "newpass1");
		waitToast("帐号不存在");
		type("lanbebex_find_password_edit_phone", phone);
		tap("lanbebex_find_password_get_code_btn");
		TestSupport.waitFor(() -> TestSupport.server().lastCode(phone, "reset_passwd") != null);
		String code = TestSupport.server().lastCode(phone, "reset_passwd");
		// The code typed is whichever of the two differs from the real one.
		resetPassword(code.equals("111111") ? "222222" : "111111", "newpass1");
		waitToast("修改密码失败:验证码错误");
		resetPassword(code, "newpass1");
		waitToast("修改密码成功！");
		assertTrue(shown() instanceof LoginViewFragment);
		// The reset account is the one kept and shown; the account shown before keeps its password.
		assertEquals("otherpw1", LTUtil.getInstance().getUserData(m_sdk, other).GetSrcPassword());
		// The form is filled with the reset account and its new password.
		assertEquals(phone, text("lanbebex_login_edit_user"));
		assertEquals("newpass1", text("lanbebex_login_edit_password"));
		assertEquals("newpass1", TestSupport.server().password(phone));
		// The old password no longer works, and the new one logs in.
		login(phone, "oldpass1");
		waitToast("密码错误");
		login(phone, "newpass1");
		TestSupport.waitFor(() -> shown() instanceof NoticeFragment);
	}

	@Test
	public void noticesAfterLoginInBothOrientations() throws Exception {
		// With id_auth 0, login skips the real-name step; the finally block puts back the 1 that
		// other tests expect.
		TestSupport.server().setConfig("id_auth", "0");
		try {
			String user = newAccount("pass123");
			openLogin();
			login(user, "pass123");
			// In portrait, the notice titles sit in a HorizontalListView; item 1 is the second
			// notice.
			HorizontalListView strip = (HorizontalListView) noticeTitles();
			strip.performItemClick(strip.getChildAt(1), 1, 1);
			assertNotice("防沉迷提示", "未成年人");

			// The qualifier is set before the new activity is built, so that activity gets the
			// landscape layout, where the titles are a ListView.
			RuntimeEnvironment.setQualifiers("+land");
			PlatformHelper.openLogin();
			idle();
			m_sdk = Robolectric.buildActivity(LanbeBexActivity.class, shadowOf(m_game).getNextStartedActivity()).setup().get();
			// Submits without typing, so this relies on the form being filled from the earlier
			// login.
			tap("lanbebex_login_btn_submit");
			ListView list = (ListView) noticeTitles();
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			assertNotice("防沉迷提示", "未成年人");
			tap("notice_close_image");
			// With no real-name step, closing the notice finishes the login activity.
			assertTrue(m_sdk.isFinishing());
		} finally {
			TestSupport.server().setConfig("id_auth", "1");
		}
	}

	@Test
	public void realNameAfterLoginWhenRequired() throws Exception {
		String user = newAccount("pass123");
		openLogin();
		login(user, "pass123");
		noticeTitles();
		tap("notice_close_image");
		// With id_auth 1, closing the first notice opens the real-name form.
		assertTrue(shown() instanceof RealNameAuthenticationViewFragment);
		// The ID field keeps at most 18 characters (maxLength), so "密码不能大于18位" cannot be reached by typing.
		String[][] checks = {{"John", "110101199003071234", "只能输入汉字"}, {"张三", "11010119900307123", "密码不能小于18位"}};
		for (String[] c : checks) {
			realName(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		realName("张三", "110101199003071234");
		// The second message to the game comes after the real-name submit.
		TestSupport.waitFor(() -> UnityPlayer.sentMessages().size() == 2);
		assertEquals("张三", TestSupport.server().realName(user));
		// The ID number must not appear in any log line.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("110101199003071234")));
		noticeTitles();
		tap("notice_close_image");
		assertTrue(m_sdk.isFinishing());

		String other = newAccount("pass123");
		PlatformHelper.openLogin();
		idle();
		m_sdk = Robolectric.buildActivity(LanbeBexActivity.class, shadowOf(m_game).getNextStartedActivity()).setup().get();
		login(other, "pass123");
		noticeTitles();
		tap("notice_close_image");
		// The second account skips with "next time", so the server keeps an empty real name for
		// it.
		tap("text_next_time");
		assertTrue(m_sdk.isFinishing());
		assertEquals("", TestSupport.server().realName(other));
	}

	@Test
	public void logoutExitAndRoleReports() throws Exception {
		String user = newAccount("pass123");
		openLogin();
		PlatformHelper.logout("");
		// Logging out before any login sends nothing to the game.
		assertTrue(UnityPlayer.sentMessages().isEmpty());
		login(user, "pass123");
		TestSupport.waitFor(() -> shown() instanceof NoticeFragment);

		PlatformHelper.setUserInfo(0, 3, 0, user, "", "星海3区", "勇者", 1, "0");
		PlatformHelper.setUserInfo(0, 3, 0, user, "", "星海3区", "勇者", 2, "0");
		// The later setUserInfo call replaces the role level.
		assertEquals("2", LTUserData.s_roleLevel);
		String payUrl = LTUtil.getPlatFormSignUrl(m_game, 1, "6");
		// The pay sign URL carries the reported server and role values, URL-encoded.
		assertTrue(payUrl, payUrl.contains("server_id=3&server_name=" + URLEncoder.encode("星海3区", "UTF-8")
				+ "&role_id=1&role_name=" + URLEncoder.encode("勇者", "UTF-8") + "&role_level=2"));

		PlatformHelper.logout("");
		// Logout clears the current user id, ends with a relogin message, and keeps the saved
		// password.
		assertEquals("", LTUserData.s_curUserId);
		List<String[]> sent = UnityPlayer.sentMessages();
		assertEquals(PlatformHelper.METHOD_RELOGIN, sent.get(sent.size() - 1)[1]);
		assertEquals("pass123", LTUtil.getInstance().getUserData(m_game, user).GetSrcPassword());

		// This SDK does not take over quitting, so Back shows the game's own exit dialog.
		m_game.onBackPressed();
		idle();
		assertEquals("退出游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private void openLogin() {
		// Granted before MainActivity starts, so init runs at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		m_game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Login is only opened after init has finished.
		TestSupport.waitFor(() -> LTUtil.getInstance().isOpenPayType(9));
		PlatformHelper.openLogin();
		idle();
		Intent next = shadowOf(m_game).getNextStartedActivity();
		// Building from the started intent gives the login activity the extras the game sent.
		m_sdkCtl = Robolectric.buildActivity(LanbeBexActivity.class, next).setup();
		m_sdk = m_sdkCtl.get();
	}

	private void login(String user, String password) {
		type("lanbebex_login_edit_user", user);
		type("lanbebex_login_edit_password", password);
		tap("lanbebex_login_btn_submit");
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Returns the wait dialog's text, or null when no dialog is showing.
	 */
	private static String waitText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null
				: ((TextView) dialog.findViewById(ResId.getResId("id", "lanbebex_wait_text"))).getText().toString();
	}

	/**
	 * Waits until the notice fragment shows the first notice, checks its content, and returns the
	 * title list of two entries for clicking.
	 */
	private View noticeTitles() {
		TestSupport.waitFor(() -> shown() instanceof NoticeFragment && "开服公告".equals(text("notice_content_title_text")));
		assertNotice("开服公告", "星海12区");
		AdapterView<?> titles = (AdapterView<?>) view("titile_listView");
		assertEquals(2, titles.getAdapter().getCount());
		return titles;
	}

	private void assertNotice(String title, String body) {
		assertEquals(title, text("notice_content_title_text"));
		WebView web = (WebView) view("notice_content_content_text");
		// The notice body is loaded with loadDataWithBaseURL, so the body text is checked there.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(body));
	}

	private void resetPassword(String code, String password) {
		type("lanbebex_find_password_edit_code", code);
		type("lanbebex_find_password_edit_password", password);
		tap("lanbebex_find_password_btn");
	}

	private void realName(String name, String idNumber) {
		type("edit_real_anth", name);
		type("edit_real_anth_password", idNumber);
		tap("text_submit_auth");
	}

	private void register(String user, String password) {
		type("lanbebex_register_edit_user", user);
		type("lanbebex_register_edit_password", password);
		tap("lanbebex_register_btn_register");
	}

	private View view(String id) {
		// Looks up views by resource name through ResId; this returns null when the current layout
		// lacks the view.
		return m_sdk.findViewById(ResId.getResId("id", id));
	}

	private void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	private void tap(String id) {
		// Idling after the click runs the work the click posted to the main thread.
		view(id).performClick();
		idle();
	}

	private Fragment shown() {
		// The SDK activity shows each screen's fragment under the tag "flag".
		return m_sdk.getFragmentManager().findFragmentByTag("flag");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitToast(String text) {
		// Polls until the latest toast has exactly this text.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL(BASE + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A fresh account made on the server directly (registration itself is a job tested below). */
	private static String newAccount(String password) throws Exception {
		// Same random nine-digit scheme as the other account names.
		return newAccount("t" + (100000000 + RND.nextInt(900000000)), password);
	}

	private static String newAccount(String user, String password) throws Exception {
		get("/api/register?user_name=" + user + "&password=" + password + "&code=");
		return user;
	}

	private static String newPhoneAccount(String password) throws Exception {
		// Requests a registration code for the phone, then registers "m" + phone with that code;
		// callers log in with the phone number itself.
		String phone = newPhone();
		get("/api/send_code?user_name=" + phone + "&phone=" + phone + "&type=register");
		get("/api/register?user_name=m" + phone + "&password=" + password + "&code="
				+ TestSupport.server().lastCode(phone, "register"));
		return phone;
	}

	private static String newPhone() {
		// "13" followed by nine digits makes an eleven-digit number.
		return "13" + (100000000 + RND.nextInt(900000000));
	}
}
