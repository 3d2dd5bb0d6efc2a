/*
 * Provides the shared plumbing for the SDK tests: a BackendServer on port 18080 that is started
 * once and kept for the whole run, a snapshot of every static field in the classes listed in
 * STATEFUL, and a wait loop that drives the main looper. The snapshot is taken when TestSupport is
 * first loaded, before any test changes those fields. reset() restores plain fields by assignment
 * and refills collections and maps in place, so objects that already hold those instances see the
 * restored contents. waitFor both runs posted main-looper tasks and gives worker threads real time
 * to finish.
 */
package com.lanbebex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.SharePrefrenceUtils;
import com.lanbebex.sdk.fragment.UserCenterFragment;
import com.lanbebex.sdk.fragment.WebViewFragment;
import com.telvotec.x3dgame.lib.PlatformHelper;
import com.unity3d.player.UnityPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.BackendServer;

/**
 * Shared by the tests: the backend stand-in on the manifest's port (started once), the SDK's
 * static state put back as it was before the first test, and waiting for HTTP replies.
 */
public final class TestSupport {
    /**
     * Fixed, unlike serve(), which binds port 0.
     */
    public static final int PORT = 18080;
    private static BackendServer s_server;
    /**
     * Only the static fields of these classes are snapshotted and rewound, so a class whose
     * statics must be cleared between tests has to be listed here.
     */
    private static final Class<?>[] STATEFUL = {LanbeBexManager.class, LTUserData.class, LTUtil.class,
            FloatWindowUtil.class, SharePrefrenceUtils.class, PlatformHelper.class, UserCenterFragment.class, WebViewFragment.class, UnityPlayer.class};
    /**
     * Static initialisers run top to bottom, so this must stay below STATEFUL; the snapshot is
     * taken once, when TestSupport is first loaded.
     */
    private static final Map<Field, Object> s_initial = snapshot();

    private TestSupport() {
    }

    /** A started server on a free local port that answers every request with reply's next body. */
    public static HttpServer serve(Supplier<String> reply) throws IOException {
        // Port 0 lets the system pick a free port, which the caller reads back from the returned
        // server's address.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            // reply.get() is called once per request, so a supplier can return a different body
            // for each call.
            byte[] b = reply.get().getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count: a two-character Chinese
            // body is 6 bytes.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return s;
    }

    /** The backend stand-in, started on first use. */
    public static synchronized BackendServer server() {
        // The synchronized method and the null check together make sure only one server ever binds
        // the port; a failure such as the port already being in use comes out as
        // IllegalStateException.
        if (s_server == null) {
            try {
                s_server = BackendServer.start(PORT);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return s_server;
    }

    /** Puts every static field of the SDK's stateful classes back to its first value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void reset() {
        // Makes sure the server exists before a test sends requests; s_server is not in the
        // snapshot, so the same server object outlives every reset.
        server();
        for (Map.Entry<Field, Object> e : s_initial.entrySet()) {
            try {
                Field f = e.getKey();
                Object now = f.get(null);
                // Collections and maps are cleared and refilled rather than replaced, which also
                // works for final fields that set() could not change.
                if (now instanceof Collection && e.getValue() instanceof Collection) {
                    ((Collection) now).clear();
                    ((Collection) now).addAll((Collection) e.getValue());
                } else if (now instanceof Map && e.getValue() instanceof Map) {
                    ((Map) now).clear();
                    ((Map) now).putAll((Map) e.getValue());
                } else if (!Modifier.isFinal(f.getModifiers())) {
                    // A final field holding neither a collection nor a map is left alone;
                    // snapshot() records no value for it either.
                    f.set(null, e.getValue());
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from a worker thread). */
    public static void waitFor(BooleanSupplier condition) {
        // The budget is ten seconds. Each pass advances the looper clock by 20 ms and also sleeps
        // 20 ms of real time, so a worker thread can finish and post its result.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle runs any tasks posted together with the awaited change before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<Field, Object> snapshot() {
        Map<Field, Object> values = new HashMap<>();
        for (Class<?> c : STATEFUL) {
            for (Field f : c.getDeclaredFields()) {
                // Instance fields and synthetic fields such as $assertionsDisabled are not
                // recorded.
                if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    // The same Field objects become the map keys, so reset() can read and write
                    // private fields without calling setAccessible again.
                    f.setAccessible(true);
                    Object v = f.get(null);
                    // Collections and maps are copied because the SDK later mutates the live
                    // instance, which would otherwise change the saved value too.
                    if (v instanceof Collection) {
                        v = new java.util.ArrayList((Collection) v);
                    } else if (v instanceof Map) {
                        v = new HashMap((Map) v);
                    } else if (Modifier.isFinal(f.getModifiers())) {
                        // The value of a final plain field cannot be restored, so nothing is
                        // recorded for it.
                        continue;
                    }
                    values.put(f, v);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }
}
