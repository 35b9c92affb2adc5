package com.quavatro.cyvozo.conn.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.sun.net.httpserver.HttpServer;
import com.wellara.conn.core.address.RemoteAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The long connection's addresses come from the config that ConnConfigManager fetches from the
 * host the cyvozo.api.host setting names (here a server on this machine): the UA hosts, the SA
 * hosts and backup urls per slot and the timeouts are stored from its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnConfigManagerTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void fetchStoresAddressesFromSettingHost() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>(); // with any that an earlier test's app still sends here
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] body = ("{\"dm_error\":0,\"uaip\":[\"127.0.0.1:7001\",\"bad-entry\"],"
                    + "\"slot_saip\":[{\"slot\":2,\"ip\":[\"127.0.0.1:7002\"],\"backup_uri\":[\"http://127.0.0.1:7003/sa\"]}],"
                    + "\"saconnect_timeout\":7,\"heartbeat_interval\":300}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        ConnConfigManager.coldStart.set(false);

        ConnConfigManager.fetch();

        List<RemoteAddress> ua = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ua = UaIpManager.getHosts();
            if (!ua.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue(paths.toString(), paths.contains("/time/getconfig"));
        assertNotNull(ua);
        assertEquals(1, ua.size());
        assertEquals("127.0.0.1", ua.get(0).host);
        assertEquals(7001, ua.get(0).port);

        List<RemoteAddress> sa = SaIpManager.getHosts(2);
        assertEquals(1, sa.size());
        assertEquals(7002, sa.get(0).port);
        assertEquals("http://127.0.0.1:7003/sa", BackupUrlSelector.nextUrl(2));
        assertEquals("", BackupUrlSelector.nextUrl(5));

        // 7 is a valid timeout and is kept; 300 is out of range, so the default stays
        assertEquals(7, ConnTimeouts.saConnectTimeout.getStoredValue());
        assertEquals(10, ConnTimeouts.heartbeatIntervalTimeout.getStoredValue());
        assertTrue(SaIpManager.getHosts(3).isEmpty());
    }
}
