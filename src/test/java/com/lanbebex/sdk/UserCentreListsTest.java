/*
 * Checks the list screens of the user centre with the helpers from UserCentreJobsTest. Each test
 * logs a fresh account in and opens a screen from the user-centre view. It then waits with list()
 * until rows are laid out, reads and taps rows and dialogs, and compares with BackendServer's
 * records where a value comes from the server. network() swaps Robolectric's active network info
 * to test offline behaviour, and scrollToEnd() drags a list to its end to trigger loading of the
 * next page. row() falls back to the adapter for rows that are not on screen.
 */
package com.lanbebex.sdk;

import static com.lanbebex.sdk.UserCentreJobsTest.click;
import static com.lanbebex.sdk.UserCentreJobsTest.drawable;
import static com.lanbebex.sdk.UserCentreJobsTest.id;
import static com.lanbebex.sdk.UserCentreJobsTest.idle;
import static com.lanbebex.sdk.UserCentreJobsTest.loginAndTapBall;
import static com.lanbebex.sdk.UserCentreJobsTest.request;
import static com.lanbebex.sdk.UserCentreJobsTest.shown;
import static com.lanbebex.sdk.UserCentreJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.fragment.GameCenterFragment;
import com.lanbebex.sdk.fragment.NewsCoreDetailFragment;
import com.lanbebex.sdk.fragment.NewsCoreFragment;
import com.lanbebex.sdk.fragment.UserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** User-centre list jobs: news, card coupons, gift bags, bill book, customer service, game centre. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreListsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void newsListPagesOnScrollAndOpensDetail() {
        Activity uc = loginAndTapBall();
        click(uc, "user_center_news_image");
        // Waits for at least ten rows of the first page.
        AbsListView news = list(uc, "newscore_listview", 10);
        assertEquals("版本更新说明", rowText(news, 0, "news_core_title"));
        // A stop at the bottom while offline asks for nothing and skips no page.
        network(false);
        scrollToEnd(news);
        network(true);
        scrollToEnd(news);
        // Only the online stop at the bottom loads the next page, taking the count to 12.
        TestSupport.waitFor(() -> news.getCount() == 12);
        // Taps the item at position 1 with id 1.
        news.performItemClick(row(news, 1), 1, 1);
        idle();
        assertTrue(shown(uc) instanceof NewsCoreDetailFragment);
        assertEquals("周末双倍经验", text(uc, "newscore_detail_title"));
        assertEquals("周六、周日全天副本经验双倍。", text(uc, "newscore_detail_content"));
        click(uc, "newscore_detail_goback_image");
        assertTrue(shown(uc) instanceof NewsCoreFragment);
    }

    @Test
    public void cardCouponsListWithTheirDates() {
        Activity uc = loginAndTapBall();
        click(uc, "user_center_card_conpons_image");
        AbsListView cards = list(uc, "cardcenter_use_listview", 3);
        assertEquals("满100减10券", rowText(cards, 0, "card_center_title"));
        assertEquals("星海纪元", rowText(cards, 0, "card_center_game_name"));
        // The card's start and end dates are joined by a hyphen.
        assertEquals("2024-01-01-2030-12-31", rowText(cards, 0, "card_center_time"));
        assertEquals("幻境三国", rowText(cards, 2, "card_center_game_name"));
    }

    @Test
    public void giftIsClaimedCopiedAndThenShownAsView() {
        Activity uc = loginAndTapBall();
        click(uc, "user_center_packager_image");
        AbsListView games = list(uc, "gift_bag_listview", 2);
        assertEquals("星海纪元", rowText(games, 0, "gift_game_title"));
        assertEquals("共有 3 款礼包", rowText(games, 0, "gift_game_number"));
        assertEquals("共有 1 款礼包", rowText(games, 1, "gift_game_number"));
        ImageView claim = openGifts(uc, games);
        // An unclaimed gift shows the receive image.
        assertEquals(drawable("lanbebex_receive_giftbag"), created(claim));

        Dialog dialog = claimDialog(claim);
        // The code the server handed out for this account and gift 1001 must be the one the dialog
        // shows.
        String code = TestSupport.server().claimedCode(UserCentreJobsTest.s_user, "1001");
        assertEquals(code, dialogText(dialog, "detail_gift_package_code"));
        assertEquals("领取成功！请复制礼包码到游戏中兑换", dialogText(dialog, "display_prompt_user_text"));
        dialog.findViewById(id("copy_gift_Packagecode")).performClick();
        ClipboardManager clip = (ClipboardManager) uc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("恭喜你复制成功", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(id("dissmiss_giftbag_dialog")).performClick();
        // Closing the dialog switches the row image from receive to view without reopening the
        // list.
        assertEquals(drawable("lanbebex_see_giftbag"), created(claim));

        click(uc, "giftbag_receive_goback_image");
        // Reopening the list reloads it, and the claimed state still shows.
        ImageView view = openGifts(uc, list(uc, "gift_bag_listview", 2));
        assertEquals(drawable("lanbebex_see_giftbag"), created(view));
        dialog = claimDialog(view);
        assertEquals("你已领取过此礼包，礼包码如下", dialogText(dialog, "display_prompt_user_text"));
        assertEquals(code, dialogText(dialog, "detail_gift_package_code"));
        // The confirm button of the already-claimed dialog goes back to GameCenterFragment, which
        // idle() lets take effect.
        dialog.findViewById(id("sure_receive_giftbag_dialog")).performClick();
        idle();
        assertTrue(shown(uc) instanceof GameCenterFragment);
    }

    @Test
    public void billBookShowsConsumptionAndPagedRechargeRecords() {
        Activity uc = loginAndTapBall();
        for (int i = 1; i <= 11; i++) // eleven unpaid orders through the recharge sign request
            request(LTUtil.getPlatFormSignUrl(uc, 1, String.valueOf(i)));
        click(uc, "user_center_bill_book_image");
        AbsListView records = list(uc, "billbook_list", 4); // an empty header row, then the records
        assertEquals("星海纪元", rowText(records, 1, "billbook_game_name"));
        assertEquals("订单编号:XF202401010001", rowText(records, 1, "billbook_order_id"));
        assertEquals("6元", rowText(records, 1, "billbook_money"));
        // Consumption rows show the consumption icon.
        assertEquals(View.VISIBLE, row(records, 1).findViewById(id("billbook_recored_image")).getVisibility());

        click(uc, "billbook_consumpons_news_recharge");
        AbsListView recharges = list(uc, "billbook_list", 11);
        // Row 1 shows 11元, the order signed last (i = 11), so the records are newest first.
        assertEquals("11元", rowText(recharges, 1, "billbook_money"));
        // The same order id is at index 10 of the server's list, the eleventh order placed.
        assertEquals("订单编号:" + TestSupport.server().orders(UserCentreJobsTest.s_user).get(10),
                rowText(recharges, 1, "billbook_order_id"));
        // Recharge rows show the recharge icon instead of the consumption icon.
        assertEquals(View.VISIBLE, row(recharges, 1).findViewById(id("billbook_recharge_image")).getVisibility());
        network(false);
        scrollToEnd(recharges);
        network(true);
        scrollToEnd(recharges);
        TestSupport.waitFor(() -> recharges.getCount() == 12);
    }

    @Test
    public void customerServicePageLoadsAndBackReturnsToUserCentre() {
        Activity uc = loginAndTapBall();
        click(uc, "user_center_custoum_service_image");
        WebView web = uc.findViewById(id("webView"));
        // The customer-service page is loaded into the screen's WebView, not opened outside the
        // app.
        assertEquals("http://service.example/kf/serviceapp_pwd.html", shadowOf(web).getLastLoadedUrl());
        click(uc, "custoum_goback_image");
        assertTrue(shown(uc) instanceof UserCenterFragment);
    }

    @Test
    public void gameCentreListsGamesAndDownloadOpensTheUrlOutsideTheApp() {
        Activity uc = loginAndTapBall();
        click(uc, "user_center_game_center_image");
        AbsListView games = list(uc, "game_center_listview", 3);
        assertEquals("星海纪元", rowText(games, 0, "game_center_title"));
        assertEquals("角色扮演  50.0MB", rowText(games, 0, "game_size_type"));
        assertEquals(View.VISIBLE, row(games, 0).findViewById(id("game_center_hot_label")).getVisibility());
        assertEquals(View.GONE, row(games, 1).findViewById(id("game_center_hot_label")).getVisibility());
        row(games, 0).findViewById(id("game_center_download")).performClick();
        Intent open = shadowOf(uc).getNextStartedActivity();
        // The download is handed to another app as an ACTION_VIEW intent whose data is the package
        // path under LTUtil.s_serverUrl.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(LTUtil.s_serverUrl + "/pkg/101.apk", open.getDataString());

        // Opened offline, the game and gift lists drop their loading overlays.
        click(uc, "gamecenter_goback_image");
        // Offline from here on, so neither list request can complete.
        network(false);
        click(uc, "user_center_game_center_image");
        assertEquals(View.GONE, uc.findViewById(id("gamecenter_mProgressBar_status")).getVisibility());
        click(uc, "gamecenter_goback_image");
        click(uc, "user_center_packager_image");
        assertEquals(View.GONE, uc.findViewById(id("giftbag_mProgressBar_status")).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /** Taps a game's row in the gift-bag list; the first gift's claim/view image. */
    private static ImageView openGifts(Activity uc, AbsListView games) {
        // Taps the first game row with position 0 and id 0.
        games.performItemClick(row(games, 0), 0, 0);
        idle();
        // The chosen game's gift list must show at least three gifts.
        AbsListView gifts = list(uc, "gift_bag_receive_listview", 3);
        assertEquals("新手礼包", rowText(gifts, 0, "gift_receive_game_title"));
        return row(gifts, 0).findViewById(id("gift_receive_status_image"));
    }

    private static Dialog claimDialog(ImageView image) {
        // Remembers the previous dialog so the wait only ends when a different one is showing; the
        // click first makes a server request.
        Dialog before = ShadowDialog.getLatestDialog();
        image.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog d, String name) {
        return ((TextView) d.findViewById(id(name))).getText().toString();
    }

    private static int created(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The list shown, once it holds at least count rows and has laid them out. */
    static AbsListView list(Activity a, String name, int count) {
        // A count alone only reflects adapter items; getChildCount() > 0 also makes sure rows have
        // been laid out before they are read.
        TestSupport.waitFor(() -> {
            AbsListView l = a.findViewById(id(name));
            return l != null && l.getCount() >= count && l.getChildCount() > 0;
        });
        return a.findViewById(id(name));
    }

    static View row(AbsListView list, int pos) {
        // Children are indexed from the first visible row: with first visible 3, position 5 is
        // child 2.
        View v = list.getChildAt(pos - list.getFirstVisiblePosition());
        // A row off screen is built fresh by the adapter, detached from the list.
        return v != null ? v : list.getAdapter().getView(pos, null, list);
    }

    static String rowText(AbsListView list, int pos, String name) {
        return ((TextView) row(list, pos).findViewById(id(name))).getText().toString();
    }

    static void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the SDK see no connection; a connected Wi-Fi info makes it
        // see one.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The user drags the list up to its end and lets go there: the list reports idle at the end. */
    static void scrollToEnd(AbsListView list) {
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        // Starts two pixels above the list's bottom edge.
        int y = list.getHeight() - 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        // The finger holds still for another 1500 ms, so the release carries almost no speed and
        // the list stops where it was dragged.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_MOVE, x, y - 1200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3100, MotionEvent.ACTION_UP, x, y - 1200, 0));
        // Runs the scroll-state callbacks and any page request they post.
        idle();
    }
}
