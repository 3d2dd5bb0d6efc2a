/*
 * Tests the user centre's recharge screen under Robolectric. Most tests log in, tap the floating
 * ball, open recharge, pick an amount and a pay button, and press pay. The tests then check the
 * toast, the fragment shown, the pay-status activity that the failure starts, and the orders and
 * order query that the local test server recorded. `openRecharge` and `pay` wrap the two steps
 * that most tests repeat. The clicking, view lookup and looper idling come from
 * `UserCentreJobsTest`. Tests that change the server's `pay_types` or `display_game` setting
 * restore it in a `finally` block, so later tests see the default list.
 */
package com.lanbebex.sdk;

import static com.lanbebex.sdk.UserCentreJobsTest.click;
import static com.lanbebex.sdk.UserCentreJobsTest.id;
import static com.lanbebex.sdk.UserCentreJobsTest.idle;
import static com.lanbebex.sdk.UserCentreJobsTest.loginAndTapBall;
import static com.lanbebex.sdk.UserCentreJobsTest.shown;
import static com.lanbebex.sdk.UserCentreJobsTest.tapBall;
import static com.lanbebex.sdk.UserCentreJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanbebex.sdk.fragment.NewRechargeMoneyFragment;
import com.lanbebex.sdk.fragment.PayFailFragment;
import com.lanbebex.sdk.fragment.UserCenterFragment;
import com.lanbebex.sdk.fragment.WebViewFragment;
import com.telvotec.x3dgame.lib.PlatformHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge from the user centre: Alipay, WeChat through the pay plugin, web pay; amounts; results; no game order. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreRechargeTest {
    /**
     * The server's default pay-type list, written back after the tests that narrow it to "5,9" or
     * "1,50".
     */
    private static final String PAY_TYPES = "1,5,9,50";

    @Before
    public void setUp() {
        // Runs before every test so state from an earlier test does not leak in.
        TestSupport.reset();
    }

    @Test
    public void alipayAnswersUnpaidThenTheNextTapOnTheBallOpensRechargeAgain() {
        Activity uc = openRecharge();
        // Choosing the 50 preset puts the amount into the pay button's label, which the next
        // assert reads.
        click(uc, "charger_number_fifty");
        assertEquals("立即支付:(50)元", text(uc, "check_immediately_pay"));
        click(uc, "display_alipay");
        Activity status = pay(uc);
        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(status) instanceof PayFailFragment);
        // One order exists for the user although payment was cancelled, so the order is created
        // before the pay result arrives.
        assertEquals(1, TestSupport.server().orders(UserCentreJobsTest.s_user).size());

        // After a failed pay, the next ball tap reopens the recharge screen once; the tap after
        // that returns to the plain user centre.
        Activity again = tapBall();
        assertTrue(shown(again) instanceof NewRechargeMoneyFragment);
        assertTrue(shown(tapBall()) instanceof UserCenterFragment);
    }

    @Test
    public void wechatPluginAnswersUnpaidAndClosingTheFailureScreenLeadsBackToTheUserCentre() {
        Activity uc = openRecharge();
        // A typed amount keeps its decimal form: "88.8" reaches the label, the manager's static
        // and the order query unchanged.
        otherAmount(uc, "88.8");
        assertEquals("立即支付:(88.8)元", text(uc, "check_immediately_pay"));
        click(uc, "display_wxpay");
        Activity status = pay(uc);
        assertEquals("onBramelioTransResult:交易状态:取消", ShadowToast.getTextOfLatestToast());
        assertEquals("88.8", LanbeBexManager.WX_GAME_PAYMONEY);
        assertEquals("88.8", TestSupport.server().lastOrderQuery().get("money"));
        assertTrue(shown(status) instanceof PayFailFragment);
        // Closing the failure screen finishes the status activity, and the ball then opens the
        // user centre, not recharge.
        click(status, "recharge_fail_go_close");
        assertTrue(status.isFinishing());
        assertTrue(shown(tapBall()) instanceof UserCenterFragment);
    }

    @Test
    public void webPayTypeOpensThePayActivityWithTheServersPayPage() throws Exception {
        // With type 1 dropped from the list, the alipay button leads to web pay: the URL asserted
        // below carries pay_type=5.
        TestSupport.server().setConfig("pay_types", "5,9");
        try {
            Activity uc = openRecharge();
            click(uc, "charger_number_one_hundred");
            click(uc, "display_alipay");
            click(uc, "check_immediately_pay");
            // The recharge activity finishes and hands off through an intent, which the next line
            // captures.
            assertTrue(uc.isFinishing());
            Intent next = shadowOf(uc).getNextStartedActivity();
            assertEquals(LanbeBexPayActivity.class.getName(), next.getComponent().getClassName());
            Activity web = Robolectric.buildActivity(LanbeBexPayActivity.class, next).setup().get();
            // The WebView can sit anywhere inside the pay container, so it is found by a recursive
            // search.
            WebView view = findWebView(web.findViewById(id("lanbebex_pay_activity")));
            String url = shadowOf(view).getLastLoadedUrl();
            assertEquals(WebViewFragment.s_loadUrl, url);
            assertTrue(url, url.contains("/api/pay_sign?") && url.contains("&pay_type=5&money=100&"));
            try (InputStream in = new URL(url).openStream()) { // what the page shows
                // The page holds non-ASCII text, so its bytes are decoded as UTF-8 before the
                // contains checks.
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(page, page.contains("支付金额：100元") && page.contains("订单编号："));
            }
        } finally {
            TestSupport.server().setConfig("pay_types", PAY_TYPES);
        }
    }

    @Test
    public void aRechargeAfterAGameOrderIsSentWithoutTheOrdersFields() {
        loginAndTapBall();
        PlatformHelper.setUserInfo(0, 7, 0, "", "", "星海7区", "剑客", 12, "0");
        // The nanoTime suffix makes the order id unique, so the order query checked below can only
        // come from this call.
        String order = "G" + System.nanoTime();
        PlatformHelper.openPay("", 1, 6, 0, 0, 0, "", "", "", "钻石", 0f, "", order, "", "", "");
        idle();
        // The pay screen is started from the game activity kept by `UserCentreJobsTest`, not from
        // the user centre.
        Intent intent = shadowOf(UserCentreJobsTest.s_game).getNextStartedActivity();
        ActivityController<LanbeBexActivity> game = Robolectric.buildActivity(LanbeBexActivity.class, intent).setup();
        pay(game.get());
        Map<String, String> q = TestSupport.server().lastOrderQuery();
        assertEquals(order + "|钻石|1|剑客", q.get("order_id") + "|" + q.get("goods_name") + "|" + q.get("currency") + "|" + q.get("role_name"));
        // The game's pay activity is destroyed before the user-centre recharge, so only the ball
        // path is still open.
        game.destroy();

        Activity uc = tapBall(); // after the failed pay the ball opens the recharge screen
        click(uc, "charger_number_fifty");
        pay(uc);
        q = TestSupport.server().lastOrderQuery();
        // Each field shows up empty rather than as "null". This proves the query sends these keys
        // with empty values: a missing key would concatenate as "null".
        assertEquals("50||||||", q.get("money") + "|" + q.get("order_id") + "|" + q.get("goods_name") + "|" + q.get("goods_des")
                + "|" + q.get("extra_data") + "|" + q.get("notify_url") + "|" + q.get("currency"));
        // The role name from `setUserInfo` is still sent, even though the game-order fields are
        // cleared.
        assertEquals("剑客", q.get("role_name"));
    }

    @Test
    public void emptyZeroAndTooLargeAmountsAreRefused() {
        Activity uc = openRecharge();
        // Pressing pay with no amount chosen gives the same prompt as an empty or bare "." entry.
        click(uc, "check_immediately_pay");
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        otherAmount(uc, "");
        click(uc, "check_immediately_pay");
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        otherAmount(uc, ".");
        click(uc, "check_immediately_pay");
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        // Zero is refused with the size-limit message, not the empty prompt, so one message covers
        // both ends of the range.
        otherAmount(uc, "0");
        click(uc, "check_immediately_pay");
        assertEquals("输入金额必须小于10万", ShadowToast.getTextOfLatestToast());
        otherAmount(uc, "100000.5");
        click(uc, "check_immediately_pay");
        assertEquals("输入金额必须小于10万", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, uc.findViewById(id("sum_recharge_rlayout")).getVisibility());
        // No refused amount created an order, and the recharge layout stayed visible.
        assertEquals(0, TestSupport.server().orders(UserCentreJobsTest.s_user).size());
    }

    @Test
    public void serverSettingsHideTheGameCentreAndKeepRechargeClosed() {
        // The list "1,50" together with display_game "0" keeps recharge closed, and the game
        // centre icon is hidden.
        TestSupport.server().setConfig("pay_types", "1,50");
        TestSupport.server().setConfig("display_game", "0");
        try {
            Activity uc = loginAndTapBall();
            assertEquals(View.GONE, uc.findViewById(id("user_center_game_center_image")).getVisibility());
            click(uc, "give_money_rechanger");
            assertEquals("尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(uc) instanceof UserCenterFragment);
        } finally {
            TestSupport.server().setConfig("pay_types", PAY_TYPES);
            TestSupport.server().setConfig("display_game", "1");
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static Activity openRecharge() {
        Activity uc = loginAndTapBall();
        click(uc, "give_money_rechanger");
        // Also checks that the account label shows the user name from `UserCentreJobsTest`.
        assertTrue(shown(uc) instanceof NewRechargeMoneyFragment);
        assertEquals("充值账号 :" + UserCentreJobsTest.s_user, text(uc, "new_recharge_name"));
        return uc;
    }

    /** Pay now; the result screen (LanbeBexPayStatusActivity) the failure starts. */
    private static Activity pay(Activity uc) {
        click(uc, "check_immediately_pay");
        // Waits until the recharge activity finishes before reading the started intent. The pay
        // result comes back after the click, not during it.
        TestSupport.waitFor(uc::isFinishing);
        // 1 is the failure flag that every pay in these tests is expected to leave.
        assertEquals(1, LanbeBexManager.PAY_FAIL_STATUS);
        Intent next = shadowOf(uc).getNextStartedActivity();
        assertEquals(LanbeBexPayStatusActivity.class.getName(), next.getComponent().getClassName());
        Activity status = Robolectric.buildActivity(LanbeBexPayStatusActivity.class, next).setup().get();
        // Lets the status activity's pending work run, so `shown(status)` sees its fragment.
        idle();
        return status;
    }

    private static void otherAmount(Activity uc, String amount) {
        click(uc, "edit_other_recharge_number");
        // The "other amount" button opens a dialog; the latest dialog is taken as that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("edit_new_other_recharge_number"))).setText(amount);
        dialog.findViewById(id("sure_other_number_dialog")).performClick();
        // Runs the confirm click's posted work so the pay label is updated before the caller reads
        // it.
        idle();
    }

    private static WebView findWebView(View v) {
        // Searches depth-first and returns the first WebView found, or null if the tree has none.
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        }
        return null;
    }
}
