/*
 * Runs a JDK HttpServer on a free loopback port, serves fixed JSON on chosen paths and points
 * UrlHostResolver.HOST_PROPERTY at it. One test calls WalletManager.refresh and polls its live
 * data until the purse shows 1200 gold and the first-recharge state reports a fresh user. The
 * other subscribes to WalletRepository.getPurseData directly and expects an answer without an
 * account to complete empty. tearDown clears the property and stops the server so later tests do
 * not reach a closed port.
 */
package com.galleza.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galleza.android.wallet.entity.FirstRechargeResult;
import com.galleza.android.wallet.entity.PurseData;
import com.galleza.android.wallet.repository.WalletRepository;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.observers.TestObserver;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * refresh() reads the purse and the first-recharge state from the server (the "App" host, here a
 * server on this machine) into the shared live data the screens observe.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletManagerTest {
    /**
     * Created inside each test, so it is still null in tearDown if a test failed before creating
     * it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void refreshFillsPurseAndFirstRecharge() throws Exception {
        // Port 0 lets the system choose a free port, read back later through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/api/statistic/info",
                "{\"dm_error\":0,\"account\":{\"gold\":1200,\"point\":30,\"black_diamond\":2,\"gift_point\":5}}");
        answer("/api/first_recharge/switch", "{\"dm_error\":0,\"is_first_charge\":true,\"gifts\":[]}");
        // The host property is set only after start, so the app is never pointed at a port that is
        // not listening yet.
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        // getInstance returns one manager shared across tests, so the loop waits for these
        // particular values rather than any value.
        WalletManager manager = WalletManager.getInstance();
        manager.refresh();
        long end = System.currentTimeMillis() + 10_000;
        // the shared live data may hold an earlier test's purse and first-recharge state until these answers come
        while ((manager.getPurseLiveData().getValue() == null || manager.getPurseLiveData().getValue().getGold() != 1200
                || manager.getFirstRechargeLiveData().getValue() == null
                || !manager.getFirstRechargeLiveData().getValue().getFreshUser()) && System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper, through which the answers may reach the live
            // data.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        PurseData purse = manager.getPurseLiveData().getValue();
        assertNotNull(purse);
        assertEquals(1200, purse.getGold());
        // 2 comes from black_diamond in the first answer; the getter keeps the JSON key's
        // spelling.
        assertEquals(2, purse.getBlack_diamond());
        FirstRechargeResult firstRecharge = manager.getFirstRechargeLiveData().getValue();
        assertNotNull(firstRecharge);
        assertTrue(firstRecharge.getFreshUser());
    }

    @Test
    public void purseAnswerWithoutAccountIsNoFailure() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // dm_error 0 but no account field at all.
        answer("/api/statistic/info", "{\"dm_error\":0}");
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        TestObserver<PurseData> observer = WalletRepository.INSTANCE.getPurseData().test();
        long end = System.currentTimeMillis() + 10_000;
        // The loop also ends on an error, so a quick failure is not waited out for the full 10
        // seconds.
        while (observer.completions() + observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        observer.assertNoErrors().assertNoValues().assertComplete();
    }

    /**
     * Registers a handler that replies 200 with the body's UTF-8 byte count as its length, then
     * closes the exchange to end the response. createContext rejects a path that is already
     * registered, so each path can be answered only once per server.
     */
    private void answer(String path, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }
}
