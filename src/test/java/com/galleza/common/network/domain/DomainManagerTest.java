/*
 * Runs a loopback HttpServer that answers /api/appconfig/get_raw with a two-key table and records
 * the query string, and names it in DomainConfig.DOMAINS_PROPERTY. A fresh DomainManager is set up
 * with a config whose own domains are different hosts, then startRefreshDomain is called. The test
 * pumps the main looper until the prepare callback reports, then stops refreshing. It checks for
 * success, the key in the query and that the App_HOST lookup returns the served value.
 */
package com.galleza.common.network.domain;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The domain table is fetched from the hosts of the app.domains setting (here a server on this
 * machine) instead of the fixed hosts the app names, and lookups answer from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class DomainManagerTest {
    /**
     * Created in the test and stopped in tearDown if it was created.
     */
    private HttpServer server;

    /**
     * Clears the domains property and stops the server so later tests do not use them.
     */
    @After
    public void tearDown() {
        System.clearProperty(DomainConfig.DOMAINS_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void fetchesTableFromSettingHostAndAnswersLookups() throws Exception {
        // Written on the server's handler thread and read on the test thread, hence an
        // AtomicReference.
        AtomicReference<String> query = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/appconfig/get_raw", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            byte[] body = "{\"code\":0,\"data\":{\"App_HOST\":\"http://app.example\",\"SLB\":\"127.0.0.1:1\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The property holds host:port with no scheme.
        System.setProperty(DomainConfig.DOMAINS_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());

        // Only the local server answers, so a ready result shows the table came from the
        // property's host and not from the hosts given to setDomains.
        DomainConfig config = new DomainConfig.Builder()
                .addParam("key", "key_ypcg_all")
                .setApiPath("/api/appconfig/get_raw")
                .setDomains("203.0.113.1", "203.0.113.2")
                .build();
        // A fresh manager: the app's own one (getInstance) was already initialised, with its own
        // config, by InKeApplication, and init only takes effect once.
        DomainManager manager = new DomainManager();
        manager.init(RuntimeEnvironment.getApplication(), config);
        // Stays null until a callback runs: true on ready, false on error, so the loop stops on
        // either outcome.
        AtomicReference<Boolean> ready = new AtomicReference<>();
        // Set after init and before startRefreshDomain so a result cannot arrive before there is a
        // callback to report it.
        manager.setPrepareCallback(new DomainPreparedCallback() {
            @Override
            public void onDomainReady() {
                ready.set(true);
            }

            @Override
            public void onDomainError(Throwable e, boolean isShowDialog) {
                ready.set(false);
            }
        });
        manager.startRefreshDomain();
        long end = System.currentTimeMillis() + 10_000;
        while (ready.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Stopped before the assertions so refreshing ends even when one of them fails.
        manager.stopRefreshDomain();

        assertEquals(Boolean.TRUE, ready.get());
        // The request carries only the key parameter given to addParam.
        assertEquals("key=key_ypcg_all", query.get());
        // Answered from the table fetched above, where App_HOST maps to this value.
        assertEquals("http://app.example", manager.getDomainForKey("App_HOST"));
    }
}
