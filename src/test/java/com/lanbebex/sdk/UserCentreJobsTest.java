/*
 * Drives the user-centre screens end to end. A test starts MainActivity, registers a new account
 * by sending the SDK's own request URLs, and logs it in through LanbeBexActivity. It then taps the
 * floating ball view found in the game's window manager and clicks views of the
 * FWMiddleBridgeActivity it opens, looking each view up by resource name. Results are checked on
 * screen (texts, drawable resource ids, toasts, the fragment tagged "flag") and against
 * BackendServer's records. startGame sets s_game and loginAndTapBall sets s_user, and the other
 * helpers read them, so startGame must run before any helper that uses s_game; UserCentreListsTest
 * reuses these static helpers.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.Util.SharePrefrenceUtils;
import com.lanbebex.sdk.fragment.BindingPhoneSucessFragment;
import com.lanbebex.sdk.fragment.ModifyPhoneFloatFragment;
import com.lanbebex.sdk.fragment.ModifyPswdFloatSucessFragment;
import com.lanbebex.sdk.fragment.RealNameAuthenticationSucessFragment;
import com.lanbebex.sdk.fragment.UserCenterFragment;
import com.obsalio.x3dgame.lanbebex.MainActivity;
import com.telvotec.x3dgame.lib.PlatformHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * User-centre jobs: a fresh account logged in on the login screen, a tap on the floating ball opens
 * FWMiddleBridgeActivity, then taps on its real views against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    /**
     * Every account the helpers register gets this password; the password tests compare against
     * it.
     */
    static final String PWD = "pw123456";
    /**
     * The game activity from the latest startGame: the ball is searched for in its window manager,
     * and activities the SDK starts are read from its shadow.
     */
    static Activity s_game;
    /**
     * The current test's account name; BackendServer is queried with it.
     */
    static String s_user;

    @Before
    public void setUp() {
        // Only SDK statics are rewound and the server object is kept, so each test registers its
        // own account under a name derived from nanoTime.
        TestSupport.reset();
    }

    @Test
    public void overviewShowsAccountPhoneRealNameBalanceNotesAndCloses() {
        Activity uc = loginAndTapBall();
        assertTrue(shown(uc) instanceof UserCenterFragment);
        assertEquals(s_user, text(uc, "user_name_center"));
        assertEquals("手机：未绑定，去绑定", text(uc, "user_phone_center"));
        assertEquals(drawable("lanbebex_no_realname_head"), image(uc, "sign_realname_head"));
        // The balance is filled in after login and the ball tap, so the test waits for the text
        // instead of asserting it at once.
        TestSupport.waitFor(() -> "0.0".equals(text(uc, "money_detail")));

        click(uc, "detail_question_answer");
        Dialog notes = ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        // The notes dialog is closed with its own confirm button; the user-centre activity stays
        // open until close_image is clicked.
        notes.findViewById(id("alterDialog_sure_notes")).performClick();
        assertFalse(notes.isShowing());
        click(uc, "close_image");
        assertTrue(uc.isFinishing());
    }

    @Test
    public void realNameIsStoredThenShownMaskedAndCanBeEnteredAgain() {
        Activity uc = loginAndTapBall();
        click(uc, "sign_realname_head");
        assertEquals("认证状态：未认证", text(uc, "realname_float_authtication_status"));
        type(uc, "edit_realname_float", "张三丰");
        type(uc, "edit_realname_floatview_password", "11010119900307123X");
        click(uc, "realname_submit_authencation");
        // Submission goes through an HTTP request, so the success fragment only appears after the
        // reply is handled.
        TestSupport.waitFor(() -> shown(uc) instanceof RealNameAuthenticationSucessFragment);
        assertEquals("张三丰", TestSupport.server().realName(s_user));

        click(uc, "realname_return_home_page");
        assertEquals(drawable("lanbebex_alrealname_heat"), image(uc, "sign_realname_head"));
        TestSupport.waitFor(() -> UserCenterFragment.mUsername != null);
        // After a successful submission, no captured log line may contain the full ID number.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("11010119900307123X")));
        click(uc, "sign_realname_head");
        assertEquals("认证状态：已认证", text(uc, "realname_float_authtication_status"));
        // Once verified, the name shows only its first character, and the 18-character number
        // shows its first five and last four characters with nine asterisks between.
        assertEquals("张**", text(uc, "edit_realname_float"));
        assertEquals("11010*********123X", text(uc, "edit_realname_floatview_password"));

        // Entering details again clears the form and changes the status text.
        click(uc, "realname_again_authencation");
        assertEquals("认证状态：请重新填写认证信息", text(uc, "realname_float_authtication_status"));
        assertEquals("", text(uc, "edit_realname_float"));
        type(uc, "edit_realname_float", "张三丰");
        type(uc, "edit_realname_floatview_password", "110101199003071111");
        click(uc, "realname_submit_authencation");
        // A second submission with the same name and a different number is refused, and the toast
        // is asserted right after the click, without waitFor.
        assertEquals("该用户名或身份证已被实名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameRulesRefuseLatinNameWrongLengthAndBadNumber() {
        Activity uc = loginAndTapBall();
        click(uc, "sign_realname_head");
        type(uc, "edit_realname_float", "Zhang");
        type(uc, "edit_realname_floatview_password", "110101199003071234");
        click(uc, "realname_submit_authencation");
        // Latin letters are refused with no wait, so the name is checked before any request is
        // sent.
        assertEquals("用户名只能输入汉字", ShadowToast.getTextOfLatestToast());
        type(uc, "edit_realname_float", "李四");
        type(uc, "edit_realname_floatview_password", "11010119900307123");
        click(uc, "realname_submit_authencation");
        // Seventeen characters are refused by the length check.
        assertEquals("请输入18位数的身份证号码", ShadowToast.getTextOfLatestToast());
        type(uc, "edit_realname_floatview_password", "abcdefghijklmnopqr");
        click(uc, "realname_submit_authencation");
        // Eighteen letters pass the local length check, but the refusal comes back in a server
        // reply, so this case needs waitFor.
        TestSupport.waitFor(() -> "提交失败:姓名或身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three attempts stored a real name.
        assertEquals("", TestSupport.server().realName(s_user));
    }

    @Test
    public void phoneIsBoundWithSmsCodeThenUnboundWithCodeSentToIt() {
        Activity uc = loginAndTapBall();
        // A random number keeps binding from colliding with numbers used by earlier tests on the
        // same server.
        String phone = newPhone();
        click(uc, "user_phone_center");
        type(uc, "lanbebex_register_user_bindphone", phone);
        click(uc, "lanbebex_bindphone_get_code_btn");
        // Sending the code is asynchronous; waitCode polls the server until it has recorded a code
        // for this phone and purpose.
        type(uc, "lanbebex_register_edit_bindcode", waitCode(phone, "bind_phone"));
        click(uc, "sure_binding_phone");
        TestSupport.waitFor(() -> shown(uc) instanceof BindingPhoneSucessFragment);
        assertEquals(phone, TestSupport.server().phone(s_user));
        click(uc, "bindphone_return_home_page");
        // Masks the 4th to 7th digits: for 13812345678, substring(0,3) is 138 and substring(7) is
        // 5678, which gives 138****5678.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        // The bound label is expected with an ASCII colon, while the unbound label uses a
        // full-width one.
        assertEquals("手机:" + masked, text(uc, "user_phone_center"));

        click(uc, "user_phone_center");
        assertEquals(masked, text(uc, "edit_bindphone_again_phone"));
        // Going on from the bound-phone screen pre-fills the masked number, and the new code is
        // requested under the purpose unbind_phone for the bound phone.
        click(uc, "bindphone_again_go");
        assertEquals(masked, text(uc, "lanbebex_register_user_bindphone"));
        click(uc, "lanbebex_bindphone_get_code_btn");
        type(uc, "lanbebex_register_edit_bindcode", waitCode(phone, "unbind_phone"));
        click(uc, "sure_binding_phone");
        TestSupport.waitFor(() -> shown(uc) instanceof BindingPhoneSucessFragment);
        assertEquals("恭喜你，解除绑定手机成功！", text(uc, "reiceive_orbind_phone"));
        // After unbinding, the server holds an empty phone for the account.
        assertEquals("", TestSupport.server().phone(s_user));
        click(uc, "bindphone_return_home_page");
        assertEquals("手机：未绑定，去绑定", text(uc, "user_phone_center"));
    }

    @Test
    public void bindingRefusesPhoneOfAnotherAccountWrongCodeAndNonMobileNumber() {
        // The one-argument loginAndTapBall does not start the game, and registration needs the
        // SDK's server address, so startGame comes first.
        startGame();
        // A phone that is already another account's login name.
        String taken = registerPhoneAccount();
        Activity uc = loginAndTapBall(registerAccount());
        click(uc, "user_phone_center");
        type(uc, "lanbebex_register_user_bindphone", "23800001111");
        click(uc, "lanbebex_bindphone_get_code_btn");
        // A number starting with 23 fails the local mobile-number check, so the toast shows
        // without waitFor.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(uc, "lanbebex_register_user_bindphone", taken);
        click(uc, "lanbebex_bindphone_get_code_btn");
        // The code is genuine, so the refusal comes from the server because the phone belongs to
        // another account.
        type(uc, "lanbebex_register_edit_bindcode", waitCode(taken, "bind_phone"));
        click(uc, "sure_binding_phone");
        TestSupport.waitFor(() -> "手机号已绑定其它账号，请更换手机号！".equals(ShadowToast.getTextOfLatestToast()));

        String phone = newPhone();
        type(uc, "lanbebex_register_user_bindphone", phone);
        click(uc, "lanbebex_bindphone_get_code_btn");
        // Waiting here makes sure the send has finished before a deliberately wrong code is
        // submitted.
        waitCode(phone, "bind_phone");
        type(uc, "lanbebex_register_edit_bindcode", "000000");
        click(uc, "sure_binding_phone");
        TestSupport.waitFor(() -> "操作失败:验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three attempts bound a phone to this account.
        assertEquals("", TestSupport.server().phone(s_user));
    }

    @Test
    public void passwordIsChangedWithOldOneAndTheNewOneLogsIn() {
        Activity uc = loginAndTapBall();
        click(uc, "user_center_changer_password_image");
        modifyPassword(uc, PWD, "newpw777", "newpw777");
        TestSupport.waitFor(() -> shown(uc) instanceof ModifyPswdFloatSucessFragment);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("newpw777", TestSupport.server().password(s_user));
        // 0 means success. -99 is only the default for a missing ret, so an absent field cannot
        // pass as 0.
        assertEquals(0, request(LTUtil.getLoginUrl(uc, s_user, "newpw777")).optInt("ret", -99));
        // The old password is now refused with ret -2.
        assertEquals(-2, request(LTUtil.getLoginUrl(uc, s_user, PWD)).optInt("ret", -99));
    }

    @Test
    public void passwordChangeRefusesSameNewMismatchAndWrongOld() {
        Activity uc = loginAndTapBall();
        click(uc, "user_center_changer_password_image");
        modifyPassword(uc, PWD, PWD, PWD);
        // Refused locally, since no wait is needed.
        assertEquals("新密码不能和旧密码相同！", ShadowToast.getTextOfLatestToast());
        modifyPassword(uc, PWD, "newpw777", "newpw778");
        assertEquals("2次输入新密码不一致", ShadowToast.getTextOfLatestToast());
        modifyPassword(uc, "wrongpw1", "newpw777", "newpw777");
        // A wrong old password passes the local checks and is refused by the server, so this case
        // waits for the reply's toast.
        TestSupport.waitFor(() -> "修改密码失败:原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PWD, TestSupport.server().password(s_user));
    }

    @Test
    public void withBoundPhonePasswordIsResetBySmsCode() {
        startGame();
        Activity uc = loginAndTapBall(registerPhoneAccount());
        click(uc, "user_center_changer_password_image");
        // For an account with a bound phone, the password button opens the SMS reset form instead
        // of the old-password form.
        assertTrue(shown(uc) instanceof ModifyPhoneFloatFragment);
        type(uc, "edit_modifyphone_newpswd", PWD);
        type(uc, "edit_modifyphone_againnewpswd", PWD);
        click(uc, "sure_modifyphone");
        // Reusing the current password is refused locally before any code is requested.
        assertEquals("新旧密码不能一样", ShadowToast.getTextOfLatestToast());

        click(uc, "lanbebex_modifyphone_get_code_btn");
        // A phone account's login name is the phone itself, so the reset code is looked up under
        // s_user.
        type(uc, "modifyphone_edit_mesgcode", waitCode(s_user, "reset_passwd"));
        type(uc, "edit_modifyphone_newpswd", "smspw888");
        type(uc, "edit_modifyphone_againnewpswd", "smspw888");
        click(uc, "sure_modifyphone");
        TestSupport.waitFor(() -> shown(uc) instanceof ModifyPswdFloatSucessFragment);
        assertEquals("smspw888", TestSupport.server().password(s_user));
        assertEquals(0, request(LTUtil.getLoginUrl(uc, s_user, "smspw888")).optInt("ret", -99));
    }

    @Test
    public void autoLoginSwitchIsStoredAndTheNextLoginScreenLogsInByItself() {
        Activity uc = loginAndTapBall();
        boolean was = SharePrefrenceUtils.getBooleanData(uc, UserCenterFragment.LoginIdentifacation);
        // If the switch is already on it is turned off first, so the next click always turns it
        // on, whatever an earlier test stored.
        if (was)
            click(uc, "auto_login_switch");
        click(uc, "auto_login_switch");
        assertTrue(SharePrefrenceUtils.getBooleanData(uc, UserCenterFragment.LoginIdentifacation));
        assertEquals(drawable("lanbebex_autologinin_on"), image(uc, "auto_login_switch"));

        TestSupport.reset(); // the app starts again: the saved account and the stored switch remain
        startGame();
        Activity login = openLoginScreen();
        assertEquals(s_user, text(login, "lanbebex_login_edit_user"));
        // The login screen shows the countdown dialog when the stored switch is on and an account
        // is saved.
        assertEquals("3秒后自动登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("lanbebex_wait_text"))).getText().toString());
        // Login completes with no button press.
        TestSupport.waitFor(() -> LTUserData.s_hasLogin);
        // tapBall alone is enough, because the account is already logged in.
        uc = tapBall();
        click(uc, "auto_login_switch");
        assertFalse(SharePrefrenceUtils.getBooleanData(uc, UserCenterFragment.LoginIdentifacation));
        assertEquals(drawable("lanbebex_autologinin_off"), image(uc, "auto_login_switch"));
    }

    @Test
    public void switchAccountLogsOutAsksTheGameToLogInAgainAndCloses() {
        Activity uc = loginAndTapBall();
        click(uc, "user_center_switch_number_image");
        ShadowDialog.getLatestDialog().findViewById(id("dissmiss_switch_number")).performClick();
        // Dismissing the confirmation leaves the user logged in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(LTUserData.s_hasLogin);
        click(uc, "user_center_switch_number_image");
        ShadowDialog.getLatestDialog().findViewById(id("sure_switch_number")).performClick();
        // Runs the work that the confirm button posts, so the logout is visible before the
        // assertions.
        idle();
        assertFalse(LTUserData.s_hasLogin);
        assertEquals("", LTUserData.s_curUserId);
        // Logging out removes the floating ball from the game's window manager.
        assertEquals(null, ball());
        // Index 1 of the last message sent to UnityPlayer is the method name, which must be the
        // relogin call.
        assertEquals(PlatformHelper.METHOD_RELOGIN, UnityPlayer.sentMessages().get(UnityPlayer.sentMessages().size() - 1)[1]);
        assertTrue(uc.isFinishing());
    }

    /**
     * Fills old, new and repeated password, then submits; it does not wait, so callers wait for
     * server-side outcomes themselves.
     */
    private static void modifyPassword(Activity uc, String old, String pwd, String again) {
        type(uc, "edit_modify_pswd_float", old);
        type(uc, "edit_modify_pswd_newfloat", pwd);
        type(uc, "edit_modify_pswd_againnewfloat", again);
        click(uc, "modify_pswd_sure_modify");
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts the game, registers a fresh account, logs it in and taps the ball. */
    static Activity loginAndTapBall() {
        startGame();
        return loginAndTapBall(registerAccount());
    }

    /** Logs the account in on the login screen the game opens, then taps the ball. */
    static Activity loginAndTapBall(String user) {
        // Set before logging in, so assertions and waitCode calls later in the test use this
        // account.
        s_user = user;
        Activity login = openLoginScreen();
        type(login, "lanbebex_login_edit_user", user);
        type(login, "lanbebex_login_edit_password", PWD);
        click(login, "lanbebex_login_btn_submit");
        // Login goes through an HTTP request; LTUserData.s_hasLogin turns true once the reply is
        // handled.
        TestSupport.waitFor(() -> LTUserData.s_hasLogin);
        return tapBall();
    }

    /** The game's start: the SDK reads its server address and the server's settings. */
    static void startGame() {
        // The permission is granted before the activity starts, so the SDK can read phone state
        // during start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        s_game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start-up counts as finished once the settings reply has opened pay type 1 or 5.
        TestSupport.waitFor(() -> LTUtil.getInstance().isOpenPayType(1) || LTUtil.getInstance().isOpenPayType(5));
    }

    /** The game's call to open the login screen. */
    static Activity openLoginScreen() {
        PlatformHelper.openLogin();
        idle();
        // openLogin only records a start request on s_game; Robolectric does not launch it, so the
        // test builds LanbeBexActivity from that intent.
        return Robolectric.buildActivity(LanbeBexActivity.class, shadowOf(s_game).getNextStartedActivity()).setup().get();
    }

    /** A fresh account, registered through the SDK's request path. */
    static String registerAccount() {
        // The name is t plus the last nine digits of nanoTime: for 123456789012345 that is
        // t789012345.
        String user = "t" + System.nanoTime() % 1000000000L;
        // No context and an empty code: a plain account registration.
        assertEquals(0, request(LTUtil.getRegisterUrl(null, user, PWD, "")).optInt("ret", -99));
        return user;
    }

    /** An account registered by phone (its name is the phone) through the SDK's request path. */
    static String registerPhoneAccount() {
        String phone = newPhone();
        request(LTUtil.getSendCodeUrl(null, "", phone, "register"));
        // request() has already waited for the send reply, so the code can be read directly
        // without waitCode.
        String code = TestSupport.server().lastCode(phone, "register");
        // The account is registered as m plus the phone; the phone alone is returned and used as
        // the login name.
        assertEquals(0, request(LTUtil.getRegisterUrl(null, "m" + phone, PWD, code)).optInt("ret", -99));
        return phone;
    }

    static String newPhone() {
        // Always 13 followed by nine zero-padded digits, 11 digits in all; nextInt 4567 gives
        // 13000004567.
        return "13" + String.format("%09d", java.util.concurrent.ThreadLocalRandom.current().nextInt(1000000000));
    }

    static String waitCode(String phone, String type) {
        // lastCode stays null until the server has recorded a code for this phone and purpose.
        TestSupport.waitFor(() -> TestSupport.server().lastCode(phone, type) != null);
        return TestSupport.server().lastCode(phone, type);
    }

    /** A tap on the floating ball: down and up on the same spot; builds the activity it starts. */
    static Activity tapBall() {
        TestSupport.waitFor(() -> ball() != null);
        View ball = ball();
        // Down and up are at the same point 80 ms apart, with no move events between them.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 10, 10, 0));
        // The ball starts the bridge activity from the game activity, so the intent is taken from
        // s_game's shadow.
        Intent next = shadowOf(s_game).getNextStartedActivity();
        assertEquals(FWMiddleBridgeActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(FWMiddleBridgeActivity.class, next).setup().get();
        idle();
        return a;
    }

    static View ball() {
        ShadowWindowManagerImpl wm = Shadow.extract(s_game.getWindowManager());
        for (View v : wm.getViews()) {
            // The ball is recognised by its view type among all views added to the game window.
            if (v instanceof AVCallFloatView)
                return v;
        }
        return null;
    }

    /** One request through the SDK's own HTTP path (LTUtil.httpGet); the parsed reply. */
    static JSONObject request(String url) {
        // A one-element array lets the callback lambda store the body; a plain local variable
        // would have to be effectively final.
        String[] reply = new String[1];
        // The callback ignores the type and status arguments and keeps only the body.
        LTUtil.httpGet(99, url, (type, code, body) -> reply[0] = body);
        // The loop also runs the main looper, where the callback may be delivered.
        TestSupport.waitFor(() -> reply[0] != null);
        try {
            return new JSONObject(reply[0]);
        } catch (Exception e) {
            // The raw body is kept as the message when it is not valid JSON.
            throw new AssertionError(reply[0], e);
        }
    }

    static int drawable(String name) {
        return ResId.getResId("drawable", name);
    }

    static int image(Activity a, String name) {
        // Compares drawables by the resource id they were created from, so the tests can check
        // which image a view shows.
        return shadowOf(((ImageView) a.findViewById(id(name))).getDrawable()).getCreatedFromResId();
    }

    static int id(String name) {
        return ResId.getResId("id", name);
    }

    static Fragment shown(Activity a) {
        // The bridge activity's fragments are looked up under the tag "flag", and this returns the
        // one currently registered under it.
        return a.getFragmentManager().findFragmentByTag("flag");
    }

    static String text(Activity a, String name) {
        return ((TextView) a.findViewById(id(name))).getText().toString();
    }

    static void type(Activity a, String name, String text) {
        ((EditText) a.findViewById(id(name))).setText(text);
    }

    static void click(Activity a, String name) {
        View v = a.findViewById(id(name));
        // Passing the name as the message shows which view id was missing.
        assertNotNull(name, v);
        v.performClick();
        // Runs tasks the click posted to the main looper before the caller asserts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
