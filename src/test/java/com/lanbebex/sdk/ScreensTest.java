/*
 * Checks the resources the code names and the wiring of each screen, reading the main source tree
 * as text. One test scans every .java file under src/main/java for literal getResId lookups and
 * requires each to resolve to a nonzero id. The others open each host activity, put fragments in
 * its container, and for each fragment class up to LTBaseFragment require every id registered with
 * regClickListener to have a click listener. System.err is teed so main-thread output lands in
 * m_printed, which open and put clear; assertWired fails if it mentions onCreateView. Dialogs are
 * checked as the latest shown dialog, then dismissed.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.*;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The resources the code finds by name: every literal name it looks up resolves, and every screen
 * opens wired. A screen is wired when nothing its onCreateView prints is an exception and every view
 * its source registers with regClickListener (read from the source, so new ones are checked too)
 * has a click listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Relative to the working directory, so the tests must run from the module root.
     */
    private static final Path SRC = Paths.get("src/main/java");
    /**
     * Only two-literal calls match, e.g. getResId("id", "lanbebex_wait_text") gives groups id and
     * lanbebex_wait_text; names built at runtime are not seen.
     */
    private static final Pattern LOOKUP = Pattern.compile("getResId\\(\\s*\"(\\w+)\"\\s*,\\s*\"(\\w+)\"\\s*\\)");
    /**
     * Only registrations whose id is written inline as the second argument match.
     */
    private static final Pattern REGISTERED = Pattern.compile(
            "regClickListener\\(\\s*\\w+\\s*,\\s*ResId\\s*\\.getResId\\(\\s*\"id\"\\s*,\\s*\"(\\w+)\"");
    /** Compared in LoginViewFragment.onClick only; no view has them. */
    private static final List<String> ONLY_COMPARED = Arrays.asList(
            "lanbebex_login_text_modify_password", "lanbebex_confirm_btn", "lanbebex_cancel_btn");

    /**
     * What the main thread wrote to System.err since the last open or put.
     */
    private final StringBuffer m_printed = new StringBuffer();
    private PrintStream m_err;
    /**
     * Counts matched registrations across the test, so a regex that silently matches nothing fails
     * the total below.
     */
    private int m_checked;

    @Before
    public void setUp() {
        // No server address is set, so the screens' requests fail at once and no reply changes what is checked.
        TestSupport.reset();
        // Kept so tearDown can restore it, and so every byte still reaches the real stream.
        m_err = System.err;
        // Keeps what the main thread prints (the screens' catch blocks); replies' threads are not the screens'.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                m_err.write(b);
                if (Looper.getMainLooper().isCurrentThread()) {
                    // Each byte becomes a char, so non-ASCII text is garbled; the search for the
                    // ASCII name onCreateView does not depend on it.
                    m_printed.append((char) b);
                }
            }
        }, true));
    }

    @After
    public void tearDown() {
        System.setErr(m_err);
    }

    @Test
    public void everyNameTheCodeLooksUpResolves() throws IOException {
        // Lookups below return 0 for any name that does not resolve.
        ResId.init(RuntimeEnvironment.getApplication());
        TreeSet<String> names = new TreeSet<>();
        TreeSet<String> missing = new TreeSet<>();
        try (Stream<Path> files = Files.walk(SRC)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                Matcher m = LOOKUP.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    // The key has the form type/name, e.g. layout/lanbebex_activity.
                    String name = m.group(1) + "/" + m.group(2);
                    // add is false for a repeat, so each name is looked up once; the compared-only
                    // names are skipped since no view has them.
                    if (!ONLY_COMPARED.contains(m.group(2)) && names.add(name)
                            && ResId.getResId(m.group(1), m.group(2)) == 0) {
                        missing.add(name);
                    }
                }
            }
        }
        // The exact layout count and a floor for ids show the scan still finds the lookups.
        assertEquals(46, names.stream().filter(n -> n.startsWith("layout/")).count());
        assertTrue(names.toString(), names.stream().filter(n -> n.startsWith("id/")).count() >= 223);
        // Comparing the string shows the missing names in the failure message.
        assertEquals("[]", missing.toString());
    }

    @Test
    @Config(qualifiers = "port")
    public void everyScreenOpensWired() {
        // The login activity shows LoginViewFragment first.
        Activity login = open(LanbeBexActivity.class);
        assertWired(login, shown(login, LoginViewFragment.class));
        // with supplies the arguments these fragments read; the register screen is checked for
        // both typeNumber values, 3 and 2.
        for (Fragment f : new Fragment[] {with(new RegisterViewFragment(), "typeNumber", 3),
                with(new RegisterViewFragment(), "typeNumber", 2), new FindPasswordViewFragment(),
                new ModifyPasswordViewFragment(), new NetworkProcotolViewFragment(), new NoticeFragment(),
                with(new RealNameAuthenticationViewFragment(), "userID", "u1")}) {
            assertWired(login, put(login, "lanbebex_activity", f));
        }
        ((LTBaseFragment) shown(login, RealNameAuthenticationViewFragment.class)).createWaitDialog("", "");
        // The wait dialog's text is non-empty even though the dialog was created with empty
        // strings.
        TextView waitText = assertDialogWired("lanbebex_wait_btn_cancel").findViewById(ResId.getResId("id", "lanbebex_wait_text"));
        assertFalse(waitText.getText().toString().isEmpty());

        Activity centre = open(FWMiddleBridgeActivity.class);
        assertWired(centre, shown(centre, UserCenterFragment.class));
        // The click opens a dialog; assertDialogWired checks its buttons and dismisses it before
        // the next one.
        click(centre, "user_center_switch_number_image");
        assertDialogWired("dissmiss_switch_number", "sure_switch_number");
        click(centre, "detail_question_answer");
        assertDialogWired("alterDialog_sure_notes");
        // NewsCoreDetailFragment reads a MessageData from its arguments.
        MessageData news = new MessageData();
        news.setTitle("t");
        news.setContent("c");
        for (Fragment f : new Fragment[] {new BillBookFragment(), new BindingPhoneFragment(),
                new BindingPhoneAgainFragment(), new BindingPhoneSucessFragment(), new CardCouponsCenterFragment(),
                new CustuomServiceFragment(), new GameCenterFragment(), new OnlyGiftBagFragment(),
                with(new GiftBagReiceveFragment(), "gameid", 1), new ModifyPhoneFloatFragment(),
                new ModifyPswdFloatFragment(), new ModifyPswdFloatSucessFragment(), new NewsCoreFragment(),
                with(new NewsCoreDetailFragment(), "messageData", news), new RealNameFloatWindowFragment(),
                with(new RealNameAuthenticationSucessFragment(), "realNameSign", 1), new NewRechargeMoneyFragment()}) {
            assertWired(centre, put(centre, "lanbebex_midbriger_activity", f));
        }
        // The field belongs to NewRechargeMoneyFragment, the last screen the loop put in the
        // container.
        click(centre, "edit_other_recharge_number");
        assertDialogWired("dissmiss_other_number_dialog", "sure_other_number_dialog");

        // The status screen picks its fragment from these flags; success is cleared below so only
        // the fail flag is set.
        LanbeBexManager.PAY_SUCCESS_STATUS = 1;
        Activity status = open(LanbeBexPayStatusActivity.class);
        assertWired(status, shown(status, PaySuccessFragment.class));
        LanbeBexManager.PAY_SUCCESS_STATUS = 0;
        LanbeBexManager.PAY_FAIL_STATUS = 2;
        status = open(LanbeBexPayStatusActivity.class);
        assertWired(status, shown(status, PayFailFragment.class));
        Activity web = open(LanbeBexPayActivity.class);
        assertWired(web, shown(web, WebViewFragment.class));
        // With the pay type and pay info set, the same host shows PayViewFragment instead of the
        // login screen.
        LTUtil.s_acitvityType = LanbeBexManager.ACTIVITY_TYPE_PAY;
        LTUtil.updatePayInfo(new LanbeBexPayInfo.Builder().setMoney(6.0).setGoodsName("g").build());
        Activity pay = open(LanbeBexActivity.class);
        assertWired(pay, shown(pay, PayViewFragment.class));
        // More than 100 registrations checked across all screens.
        assertTrue(m_checked > 100);
    }

    @Test
    @Config(qualifiers = "land")
    public void noticeOpensWiredInLandscape() {
        Activity login = open(LanbeBexActivity.class);
        // The land qualifier loads the notice's landscape layouts.
        assertWired(login, put(login, "lanbebex_activity", new NoticeFragment()));
    }

    private Activity open(Class<? extends Activity> host) {
        // Cleared so only this screen's prints count.
        m_printed.setLength(0);
        return Robolectric.buildActivity(host).setup().get();
    }

    /** Puts a screen in the host's container the way the fragments do: the activity's manager, tag "flag". */
    private Fragment put(Activity host, String container, Fragment f) {
        m_printed.setLength(0);
        // Uses tag "flag" like the fragments do, so shown and the inner lookup in assertWired find
        // it.
        host.getFragmentManager().beginTransaction().replace(ResId.getResId("id", container), f, "flag").commit();
        // Runs the transaction now so the fragment has a view before it is checked.
        host.getFragmentManager().executePendingTransactions();
        return f;
    }

    private static Fragment shown(Activity host, Class<? extends Fragment> type) {
        Fragment f = host.getFragmentManager().findFragmentByTag("flag");
        // The exact class is required, not a subclass.
        assertEquals(type, f.getClass());
        return f;
    }

    private static Fragment with(Fragment f, String key, Serializable value) {
        Bundle args = new Bundle();
        args.putSerializable(key, value);
        f.setArguments(args);
        return f;
    }

    private static void click(Activity host, String id) {
        host.findViewById(ResId.getResId("id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen, and the one it put in a container of its own (the bill book's list), are wired. */
    private void assertWired(Activity host, Fragment f) {
        shadowOf(Looper.getMainLooper()).idle();
        // Runs posted work and pending transactions so a screen that puts its own fragment has
        // done so.
        host.getFragmentManager().executePendingTransactions();
        String name = f.getClass().getSimpleName();
        // A stack trace printed by a screen's catch block in onCreateView names that method.
        assertFalse(name + " printed: " + m_printed, m_printed.toString().contains("onCreateView"));
        assertNotNull(name, f.getView());
        // Reads each class's source up to LTBaseFragment, so inherited registrations are checked
        // on the subclass's view; every checked fragment must extend LTBaseFragment.
        for (Class<?> c = f.getClass(); c != LTBaseFragment.class; c = c.getSuperclass()) {
            Matcher m = REGISTERED.matcher(source(c));
            while (m.find()) {
                View v = f.getView().findViewById(ResId.getResId("id", m.group(1)));
                assertTrue(name + " " + m.group(1), v != null && v.hasOnClickListeners());
                m_checked++;
            }
        }
        Fragment inner = host.getFragmentManager().findFragmentByTag("flag");
        // A different fragment under "flag" means the screen put its own; the recursion stops once
        // the tag names the fragment checked.
        if (inner != f) {
            assertWired(host, inner);
        }
    }

    private static View assertDialogWired(String... ids) {
        // The dialog the previous step opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View root = d.getWindow().getDecorView();
        for (String id : ids) {
            View v = root.findViewById(ResId.getResId("id", id));
            assertTrue(id, v != null && v.hasOnClickListeners());
        }
        // Dismissed so dialogs don't stack over the screens checked next.
        d.dismiss();
        return root;
    }

    private static String source(Class<?> c) {
        try {
            // Only top-level classes map to a file; a nested class's name keeps its $ and fails
            // here with IllegalStateException.
            return new String(Files.readAllBytes(SRC.resolve(c.getName().replace('.', '/') + ".java")), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
