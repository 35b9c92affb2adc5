/*
 * Checks ConnConfig's parsing of server hosts and timeouts against the library's default
 * HostProvider. setUp saves the app's provider and installs the default one; tearDown puts the
 * app's provider back.
 */
package com.wellara.chorus.conn.config;

import static org.junit.Assert.assertEquals;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.HostProvider;
import com.wellara.conn.core.address.RemoteAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnConfigTest {
    private HostProvider appProvider;

    /** The app's ConnComponent installs its own provider; these tests check the library's default. */
    @Before
    public void setUp() {
        // Saved so tearDown can restore it for later tests in this JVM.
        appProvider = ConnectionManager.getHostProvider();
        ConnectionManager.setHostProvider(ConnectionManager.DEFAULT_HOST_PROVIDER);
    }

    @After
    public void tearDown() {
        ConnectionManager.setHostProvider(appProvider);
    }

    @Test
    public void serverHostsDropBadEntriesAndReachConnectionManager() {
        System.clearProperty(ConnectionManager.ADDRESS_PROPERTY);
        ConnConfig config = new ConnConfig();
        // Only the first entry has both a host and a numeric port: "nohost" has no port, ":80" has
        // an empty host and "h:notaport" has a port that is not a number.
        config.uaip = Arrays.asList("10.0.0.1:8080", "nohost", ":80", "h:notaport");
        List<RemoteAddress> hosts = config.getUaHost();
        assertEquals(1, hosts.size());
        assertEquals("10.0.0.1", hosts.get(0).host);
        assertEquals(8080, hosts.get(0).port);

        UaHostList.update(hosts);
        UaHostList.update(Collections.<RemoteAddress>emptyList()); // ignored
        // The empty update did not replace the list set just before it.
        assertEquals(hosts, ConnectionManager.getHostProvider().uaHosts());

        // the setting wins over the server's list
        System.setProperty(ConnectionManager.ADDRESS_PROPERTY, "127.0.0.1:9000");
        try {
            assertEquals(9000, ConnectionManager.getHostProvider().uaHosts().get(0).port);
        } finally {
            // Cleared in finally so a failed assertion cannot leave later tests pointed at port
            // 9000.
            System.clearProperty(ConnectionManager.ADDRESS_PROPERTY);
        }
    }

    @Test
    public void timeoutsOutsideOneToNinetyNineAreIgnored() {
        ConnConfig config = new ConnConfig();
        // Twenty lies within 1–99 and is taken. A value of 100 is outside, so the connect timeout
        // keeps 10 rather than becoming 100.
        config.heartbeat_interval = 20;
        config.uaconnect_timeout = 100;
        ConnTimeoutConfig.update(config);
        assertEquals(20, ConnTimeoutConfig.getHeartbeatInterval());
        assertEquals(10, ConnTimeoutConfig.getUaConnectTimeout());
    }
}
