/*
 * Drives ContributionViewModel against a local HTTP server that serves only the rank_list path,
 * records each raw query string and answers with whatever JSON the running test put in answer.
 * Each test sets the request parameters and starts a load. It then polls getLoadStatus on the
 * Robolectric main looper until a new LoadStatus object appears, and checks both the posted rows
 * and the queries the model sent. The RxJava and RxAndroid plugins are reset around every test,
 * and the host property is set in setUp and cleared in tearDown.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributionRankModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A gift contribution ranking page (api/room/rank_list): the first load asks for the first 99 rows
 * of the room and posts them in the server's order; a stale page reloads all loaded rows at once; a
 * short page ends paging; a failed load posts the error without a result.
 */
@RunWith(RobolectricTestRunner.class)
public class ContributionViewModelTest {
    /**
     * Bound to port 0 on loopback, so the system picks the port; setUp publishes that port through
     * UrlHostResolver.HOST_PROPERTY.
     */
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence the copy-on-write
     * list; entries keep arrival order, so index 0 is the first load.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the handler thread reads it. It must be set before any load, since the
     * handler calls getBytes on it.
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        // Clears hooks an earlier test may have left, before this test's view model subscribes.
        resetRx();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/room/rank_list", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Must be set before the view model sends its first request, so that requests reach this
        // server.
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        // A delay of 0 stops at once, without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void firstLoadPostsRowsInServerOrderAndAStaleReloadAsksForAllLoadedRows() throws Exception {
        // 25 rows, uids 1000 to 1024.
        answer = ranking(25);
        ContributionViewModel vm = new ContributionViewModel();
        vm.setRequestParams("L1", 42, 0, vm.resolveType(true, "day"));

        vm.refreshCurrent();
        LoadStatus first = await(vm, null);
        assertFalse(first.isRefreshing());
        List<Integer> uids = new ArrayList<>();
        for (GiftContributionRankModel row : first.getResult().getRankList()) {
            uids.add(row.getUid());
        }
        assertEquals(25, uids.size());
        assertEquals(Integer.valueOf(1000), uids.get(0));
        assertEquals(Integer.valueOf(1024), uids.get(24));
        String query = queries.get(0);
        // The first load asks from start=0 for 99 rows, and the single id 42 is sent as both uid
        // and liver_uid.
        for (String part : new String[] {"start=0", "count=99", "liveid=L1", "uid=42", "liver_uid=42", "type=day"}) {
            assertTrue(query, query.contains(part));
        }

        // After refreshExcept with another type, the next refreshCurrent must reload from 0 with
        // count=25, the number of rows already held, and post a status with isRefreshing set.
        vm.refreshExcept("week", 1);
        vm.refreshCurrent();
        // Passing first makes await wait for a new object, because the LiveData still holds first
        // until the reload posts.
        LoadStatus reload = await(vm, first);
        assertTrue(reload.isRefreshing());
        assertTrue(queries.get(1), queries.get(1).contains("start=0") && queries.get(1).contains("count=25"));
    }

    @Test
    public void aPageOfFewerThanTwentyRowsEndsPaging() throws Exception {
        // 19 rows is one short of the 20-row page size passed to loadRankPage below.
        answer = ranking(19);
        ContributionViewModel vm = new ContributionViewModel();
        vm.setRequestParams("L1", 0, 42, "day");
        vm.refreshCurrent();
        LoadStatus first = await(vm, null);

        vm.loadRankPage(20, 20);
        // No request is expected, so there is nothing to await: the sleep gives a request time to
        // arrive, then idle flushes any posted status.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, queries.size());
        // assertSame means no LoadStatus was posted at all, not even an equal one.
        assertSame(first, vm.getLoadStatus().getValue());
    }

    @Test
    public void aFullPageOfTwentyRowsLoadsTheNextPage() throws Exception {
        // Exactly 20 rows counts as a full page, so paging goes on.
        answer = ranking(20);
        ContributionViewModel vm = new ContributionViewModel();
        vm.setRequestParams("L1", 0, 42, "day");
        vm.refreshCurrent();
        LoadStatus first = await(vm, null);

        vm.loadRankPage(21, 20);
        // The server answers the next page with the same 20-row body, so next holds 20 rows.
        LoadStatus next = await(vm, first);

        assertEquals(2, queries.size());
        assertNotSame(first, next);
        assertEquals(20, next.getResult().getRankList().size());
    }

    @Test
    public void failedLoadPostsTheErrorWithoutAResult() throws Exception {
        // HTTP 200 with a non-zero dm_error, so the failure comes from the body, not from the
        // transport.
        answer = "{\"dm_error\":500,\"error_msg\":\"busy\"}";
        ContributionViewModel vm = new ContributionViewModel();
        vm.setRequestParams("L1", 0, 42, "day");

        vm.refreshCurrent();
        LoadStatus status = await(vm, null);

        assertNull(status.getResult());
        assertNotNull(status.getError());
        assertFalse(status.isLoading());
    }

    /** Rows for uids 1000.. with falling contributions, as the server ranks them. */
    private static String ranking(int rows) {
        StringBuilder json = new StringBuilder("{\"dm_error\":0,\"rank_list\":[");
        for (int i = 0; i < rows; i++) {
            // A comma goes before every row but the first, which keeps the array valid JSON, also
            // for rows=0 (an empty list).
            if (i > 0) {
                json.append(',');
            }
            // Contributions fall by one per row: for rows=3 the uids are 1000, 1001 and 1002, with
            // contributions 5000, 4999 and 4998.
            json.append("{\"uid\":").append(1000 + i).append(",\"contribution\":").append(5000 - i)
                    .append(",\"user\":{\"id\":").append(1000 + i).append("}}");
        }
        // Every body ends with the same my_board_info entry for uid 42.
        return json.append("],\"my_board_info\":{\"rank\":-1,\"uid\":42,\"contribution\":0}}").toString();
    }

    /**
     * Polls every 10 ms for up to 10 s and idles the main looper each time so LiveData posts land.
     * It stops once the value is non-null and not the same object as previous. It fails only if
     * nothing was ever posted; on a timeout it returns previous.
     */
    private static LoadStatus await(ContributionViewModel vm, LoadStatus previous) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while ((vm.getLoadStatus().getValue() == null || vm.getLoadStatus().getValue() == previous)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        LoadStatus status = vm.getLoadStatus().getValue();
        assertNotNull(status);
        return status;
    }

    /**
     * Called from both setUp and tearDown, so each test starts and ends with the default
     * schedulers.
     */
    private static void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }
}
