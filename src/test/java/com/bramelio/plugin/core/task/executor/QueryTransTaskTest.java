/*
 * Runs QueryTransTask.queryTrans end to end over HTTP and checks the TaskMessage it returns,
 * meaning its status, response and error codes, message and mask fields. It also counts the
 * progress reports the task makes, which are collected in the progress list. Each test starts from
 * TestSupport.reset(). Tests that point ServerConfig's query URL elsewhere restore it in a finally
 * block so later tests query the default server again. The cases are an order the server keeps at
 * status A003, a server that answers A003 once and A001 after that, an order number the server
 * does not know, and a port with nothing listening.
 */
package com.bramelio.plugin.core.task.executor;

import static org.junit.Assert.assertEquals;

import com.bramelio.plugin.conf.ServerConfig;
import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.lanbebex.sdk.TestSupport;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay plugin's transaction query against the stand-in server, which the
 * application's start points the plugin at (manifest meta-data bramelio_query_url).
 */
@RunWith(RobolectricTestRunner.class)
public class QueryTransTaskTest {
    /**
     * The same server that the register and pay_sign calls reach through get().
     */
    private static final String BASE = "http://127.0.0.1:" + TestSupport.PORT;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; its size is
     * the number of progress callbacks.
     */
    private final List<String> progress = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the server's records so each test's accounts and orders stand alone.
        TestSupport.reset();
    }

    @Test
    public void knownUnpaidOrderIsReportedAfterTwoRequeries() throws Exception {
        // 100000000 + nextInt(900000000) spans 100000000 to 999999999, so the name is "t" plus
        // nine digits and is unlikely to clash with other accounts.
        String user = "t" + (100000000 + new Random().nextInt(900000000));
        // The register reply carries the new id at data.user_id, which pay_sign needs.
        String userId = new JSONObject(get("/api/register?user_name=" + user + "&password=pass123&code="))
                .getJSONObject("data").getString("user_id");
        get("/api/pay_sign?user_id=" + userId + "&money=6&pay_type=9&order_id=G" + user + "&goods_name=gold");
        // The query uses the order number the server recorded for this user's pay_sign call, not
        // the G-prefixed order_id the test sent.
        String orderNo = TestSupport.server().orders(user).get(0);
        TaskMessage m = query("order_id=" + orderNo);
        assertEquals(BASIC_STATUS_CODE.HANDLE_SUCCESS, m.status);
        assertEquals("A001", m.respCode);
        assertEquals(orderNo, m.mask.get("orderId"));
        assertEquals("A003", m.mask.get("transStatus"));
        // Three reports: the first query plus two requeries while the status stays A003.
        assertEquals(3, progress.size());
    }

    @Test
    public void aPendingOrderGivesTheRequerysFinalStatus() throws Exception {
        // The counter makes the first reply carry transStatus A003 and every later reply A001.
        AtomicInteger calls = new AtomicInteger();
        HttpServer s = TestSupport.serve(() -> "{\"responseCode\":\"A001\",\"orderId\":\"LB1\",\"transStatus\":\""
                + (calls.getAndIncrement() == 0 ? "A003" : "A001") + "\"}");
        String url = ServerConfig.getQueryTransUrl();
        try {
            // Uses the port the server was given, taken from s.getAddress().
            ServerConfig.setQueryTransUrl("http://127.0.0.1:" + s.getAddress().getPort() + "/query_trans");
            TaskMessage m = query("order_id=LB1");
            assertEquals(BASIC_STATUS_CODE.HANDLE_SUCCESS, m.status);
            assertEquals("A001", m.mask.get("transStatus"));
            // Two reports: the first reply gives A003 and the single requery gets A001, which ends
            // the loop.
            assertEquals(2, progress.size());
        } finally {
            // Restored before stopping the server so other tests query the default URL.
            ServerConfig.setQueryTransUrl(url);
            s.stop(0);
        }
    }

    @Test
    public void unknownOrderGivesTheServersErrorCodeAndMessage() {
        TaskMessage m = query("order_id=LB000");
        assertEquals(BASIC_STATUS_CODE.HANDLE_ERROR, m.status);
        assertEquals("A002", m.respCode);
        assertEquals("E404", m.errorCode);
        assertEquals("订单不存在", m.respMsg);
        // One report only, so an error reply from the server is not retried.
        assertEquals(1, progress.size());
    }

    @Test
    public void unreachableServerTimesOutAfterTwoRetries() throws Exception {
        String url = ServerConfig.getQueryTransUrl();
        int closed;
        // Port 0 picks a free port; try-with-resources closes the socket at once, so nothing
        // listens on it when the task connects.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try {
            ServerConfig.setQueryTransUrl("http://127.0.0.1:" + closed + "/bramelio/query_trans");
            TaskMessage m = query("order_id=LB000");
            // A refused connection is reported as HANDLE_NET_TIME_OUT.
            assertEquals(BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT, m.status);
            assertEquals("03", m.respCode);
            assertEquals("PE002", m.errorCode);
            assertEquals("网络通讯超时", m.respMsg);
            // Three reports: the first try plus two retries.
            assertEquals(3, progress.size());
        } finally {
            ServerConfig.setQueryTransUrl(url);
        }
    }

    private TaskMessage query(String params) {
        // Each call builds a new task whose progress callback appends to the shared list.
        return new QueryTransTask(progress::add).queryTrans(params);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(BASE + path).openStream()) {
            // readAllBytes takes the whole body, which is decoded as UTF-8.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
