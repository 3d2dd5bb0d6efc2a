/*
 * Drives the game's payment flow end to end under Robolectric. A test logs in through the login
 * screen against the test server, calls PlatformHelper.openPay, then taps through the pay screen.
 * It checks the activities started, the order query the server recorded, toasts and the status
 * screen's fragment. The helpers share one game activity in m_game, which login builds only when
 * none exists or the manager is not initialised, so openPay must follow login or a setup that sets
 * m_game. No system runs the started activities: next and tapPay read the intent a screen started
 * and build the target activity from it by hand.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.PayFailFragment;
import com.lanbebex.sdk.fragment.PaySuccessFragment;
import com.lanbebex.sdk.fragment.PayViewFragment;
import com.obsalio.x3dgame.lanbebex.MainActivity;
import com.telvotec.x3dgame.lib.PlatformHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's payment, started as the game starts it (PlatformHelper.openPay →
 * GamePlatformSdk._QdopenPay → LanbeBexManager.pay) after a login through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePaymentTest {
    /**
     * The activity the game's calls start screens from; openPay reads the pay screen's intent from
     * it, so it must be the same instance login used.
     */
    private Activity m_game;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Both values are static and outlive the test: the hook would keep answering paid, and the
        // narrowed pay_types from the web test would drop type 1 from later tests.
        PaidPayTaskShadow.s_paidResult = null;
        TestSupport.server().setConfig("pay_types", "1,5,9,50");
    }

    @Test
    public void gamePaysAnOrderThroughThePayScreenAndSeesTheFailureScreen() {
        login();
        // Only the server id 7, its name, the role name and level 12 matter here; the order query
        // below must carry them.
        PlatformHelper.setUserInfo(0, 7, 0, "", "", "星海7区", "剑客", 12, "0");
        // A fresh order id per call, so the server's last recorded query can be matched to this
        // order.
        String order = "G" + System.nanoTime();
        Activity pay = openPay(6, "钻石礼包", order);
        assertTrue(pay.getFragmentManager().findFragmentByTag("flag") instanceof PayViewFragment);
        assertEquals("购买商品 :钻石礼包", text(pay, "new_recharge_name"));
        // The int amount 6 is shown as 6.0, the same form sent as money below.
        assertEquals("立即支付:(6.0)元", text(pay, "check_immediately_pay"));

        // Alipay (the default type) through the sign request: the stand-in answers unpaid.
        Activity status = tapPay(pay);
        // The parameters of the latest order request the server received.
        Map<String, String> q = TestSupport.server().lastOrderQuery();
        assertEquals(order, q.get("order_id"));
        assertEquals("1", q.get("pay_type"));
        assertEquals("6.0", q.get("money"));
        assertEquals("钻石礼包", q.get("goods_name"));
        assertEquals("7|星海7区|1|剑客|12", q.get("server_id") + "|" + q.get("server_name") + "|" + q.get("role_id")
                + "|" + q.get("role_name") + "|" + q.get("role_level"));
        // The unpaid answer toasts, closes the pay screen and opens the status screen with the
        // failure fragment.
        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertTrue(status.getFragmentManager().findFragmentByTag("flag") instanceof PayFailFragment);
        click(status, "recharge_fail_go_close");
        assertTrue(status.isFinishing());
        // Closing the failure screen starts nothing, so control goes back to the game.
        assertNull(shadowOf(status).getNextStartedActivity());
    }

    @Test
    public void payChecksRunInOrderAndEachStopsBeforeThePayScreen() {
        // Not initialised: READ_PHONE_STATE not granted, so init only asks for it.
        m_game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the permission request intent; otherwise next() would read it in place of a pay
        // screen and fail its class check.
        shadowOf(m_game).getNextStartedActivity(); // the permission request
        // Each failed check toasts or logs and starts no screen, so openPay returns null; the
        // checks run init, login, amount, goods name, order id.
        assertNull(openPay(0, "", ""));
        assertEquals("初始化失败，请重启游戏", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Rebuilt after the grant so init can complete this time.
        m_game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(openPay(0, "", ""));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        login();
        assertNull(openPay(0, "", ""));
        // An amount of 0 fails the minimum of one fen.
        assertEquals("支付金额不能小于1分钱", ShadowToast.getTextOfLatestToast());
        // Cleared so logged() sees only the messages from the two calls below.
        ShadowLog.clear();
        assertNull(openPay(1, "", ""));
        // With 1 the amount passes, so the empty goods name is the first check to fail; the next
        // call then fails on the empty order id.
        assertTrue(logged("pay fail: goodsName empty!"));
        assertNull(openPay(1, "钻石", ""));
        assertTrue(logged("pay fail: userOrderId empty!"));
    }

    @Test
    public void weChatPluginUnpaidFailsAndBackOrCloseReturnToTheGame() {
        login();
        Activity pay = openPay(30, "月卡", "G" + System.nanoTime());
        // Selects WeChat, which the order query records as pay_type 50.
        click(pay, "display_wxpay");
        Activity status = tapPay(pay);
        assertEquals("50", TestSupport.server().lastOrderQuery().get("pay_type"));
        assertEquals(2, LanbeBexManager.PAY_FAIL_STATUS);
        assertTrue(status.getFragmentManager().findFragmentByTag("flag") instanceof PayFailFragment);

        // Three ways out: the back image, the close button, and null for the hardware back key.
        for (String close : new String[] {"new_recharge_money_goback_image", "new_recharge_money_go_close", null}) {
            pay = openPay(30, "月卡", "G" + System.nanoTime());
            if (close != null) {
                click(pay, close);
            } else {
                pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(pay.isFinishing());
            // None of them opens another screen; the game gets control back.
            assertNull(shadowOf(pay).getNextStartedActivity());
        }
    }

    @Test
    public void webPayTypeOpensTheServersPayPage() throws Exception {
        // Type 1 is left out, so the pay screen's default becomes type 5, paid through a web page
        // instead of the sign request.
        TestSupport.server().setConfig("pay_types", "5,9,50");
        login();
        String order = "G" + System.nanoTime();
        Activity pay = openPay(12, "钻石", order);
        click(pay, "check_immediately_pay");
        // The pay screen starts the web pay activity and finishes itself.
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(LanbeBexPayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pay.isFinishing());

        // Turning the device brings the page back once, not a second page over it.
        Activity web = Robolectric.buildActivity(LanbeBexPayActivity.class, next).setup().recreate().get();
        // One child in the container shows the recreate did not add a second page.
        assertEquals(1, ((ViewGroup) web.findViewById(ResId.getResId("id", "lanbebex_pay_activity"))).getChildCount());
        WebView view = find((ViewGroup) web.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page is the server's pay_sign request with the order's parameters, here pay_type 5.
        assertTrue(url, url.startsWith(LTUtil.s_serverUrl + "/api/pay_sign?") && url.contains("pay_type=5"));
        // What the WebView fetches: the server records the order and serves its page.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The shadow WebView only records the URL, so the test fetches it itself to see what the
        // page receives.
        assertTrue(c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("支付金额：12.0元"));
        }
        assertEquals(order, TestSupport.server().lastOrderQuery().get("order_id"));

        ((ViewGroup) view.getParent()).getChildAt(0).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void statusScreenFollowsTheFlagsWithTheAmountEachSuccessPathRecords() {
        // With neither success nor fail status set, the status screen puts no fragment under tag
        // "flag".
        assertNull(Robolectric.buildActivity(LanbeBexPayStatusActivity.class).setup().get()
                .getFragmentManager().findFragmentByTag("flag"));
        login();

        // Alipay paid (test hook): the amount comes from Alipay's own result.
        PaidPayTaskShadow.s_paidResult = Map.of("resultStatus", "9000", "memo", "",
                "result", "{\"alipay_trade_app_pay_response\":{\"total_amount\":\"6.00\"}}");
        Activity status = tapPay(openPay(6, "钻石", "G" + System.nanoTime()));
        // Alipay success sets 1; the plugin path below sets 2.
        assertEquals(1, LanbeBexManager.PAY_SUCCESS_STATUS);
        assertSuccess(status, "恭喜你 ! 成功支付了6.00元 !");

        // WeChat plugin paid (test-only plugin): the amount is the server's pay_money.
        LanbeBexManager.PAY_SUCCESS_STATUS = 0;
        // Answers every pay call at once with respCode "00" through the receiver the manager
        // registered; setCallResultReceiver must run before pay or m_receiver is null.
        LanbeBexManager.bramelioPlugin = new BramelioPlugin() {
            private com.bramelio.plugin.manager.route.impl.ReceivePayResult m_receiver;

            @Override
            public BramelioPlugin setCallResultReceiver(com.bramelio.plugin.manager.route.impl.ReceivePayResult r) {
                m_receiver = r;
                return this;
            }

            @Override
            public void pay(String payInfo) {
                ResponseParams resp = new ResponseParams();
                resp.respCode = "00";
                resp.errorCode = "";
                resp.respMsg = "";
                m_receiver.onBramelioTransResult(resp);
            }
        };
        Activity pay = openPay(30, "月卡", "G" + System.nanoTime());
        click(pay, "display_wxpay");
        status = tapPay(pay);
        assertEquals(2, LanbeBexManager.PAY_SUCCESS_STATUS);
        // The server's pay_money 30 appears as 30.0, unlike Alipay's two-place 6.00.
        assertSuccess(status, "恭喜你 ! 成功支付了30.0元 !");
    }

    private void assertSuccess(Activity status, String text) {
        assertTrue(status.getFragmentManager().findFragmentByTag("flag") instanceof PaySuccessFragment);
        assertEquals(text, text(status, "recharge_success_number_text"));
        click(status, "recharge_success_go_close");
        assertTrue(status.isFinishing());
        // Closing the success screen resets the flag to 0, so a later status screen will not show
        // success again.
        assertEquals(0, LanbeBexManager.PAY_SUCCESS_STATUS);
    }

    /** A game activity after a real login through the login screen, with a fresh account. */
    private void login() {
        // Without this permission init only requests it and never completes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The game activity is reused while the manager stays initialised; after an uninitialised
        // start it is built again.
        if (m_game == null || !LanbeBexManager.s_isInit) {
            m_game = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Waits until pay type 9 is reported open, which needs the server's pay_types config to
        // have arrived.
        TestSupport.waitFor(() -> LTUtil.getInstance().isOpenPayType(9));
        // A fresh account per login: "t" plus up to nine digits of nanoTime.
        String user = "t" + System.nanoTime() % 1000000000L;
        boolean[] done = {false};
        // Registers directly over HTTP; the callback only marks the reply as received.
        LTUtil.httpGet(2, LTUtil.getRegisterUrl(m_game, user, "pw123456", ""), (t, c, r) -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
        PlatformHelper.openLogin();
        // openLogin starts the login screen from the game activity; next builds it.
        Activity login = next(m_game, LanbeBexActivity.class);
        ((EditText) login.findViewById(ResId.getResId("id", "lanbebex_login_edit_user"))).setText(user);
        ((EditText) login.findViewById(ResId.getResId("id", "lanbebex_login_edit_password"))).setText("pw123456");
        click(login, "lanbebex_login_btn_submit");
        // The login has finished once a current user id is set.
        TestSupport.waitFor(() -> !LTUserData.s_curUserId.isEmpty());
    }

    /** The game's pay call; the pay screen or null. */
    private Activity openPay(int money, String goods, String order) {
        // Only amount, goods name and order id vary; every other argument is empty or zero.
        PlatformHelper.openPay("", 1, money, 0, 0, 0, "", "", "", goods, 0f, "", order, "", "", "");
        // Null when a check stopped the call before any screen started.
        return next(m_game, LanbeBexActivity.class);
    }

    /** Taps pay and returns the result screen once the pay path started it. */
    private Activity tapPay(Activity pay) {
        click(pay, "check_immediately_pay");
        Intent[] next = {null};
        // The pay path may answer off the main thread, so this polls until the pay screen has
        // started the status screen.
        TestSupport.waitFor(() -> (next[0] = shadowOf(pay).getNextStartedActivity()) != null);
        assertEquals(LanbeBexPayStatusActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(LanbeBexPayStatusActivity.class, next[0]).setup().get();
    }

    private static Activity next(Activity from, Class<? extends Activity> type) {
        // Runs posted work first so a screen started through the looper has its intent recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity a, String id) {
        a.findViewById(ResId.getResId("id", id)).performClick();
        // Idles afterwards so work the click posted has run before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResId.getResId("id", id))).getText().toString();
    }

    private static boolean logged(String msg) {
        // Matches the whole message, not a substring.
        return ShadowLog.getLogs().stream().anyMatch(item -> msg.equals(item.msg));
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Depth-first in child order; the first match wins.
            T found = type.isInstance(v) ? type.cast(v) : v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
