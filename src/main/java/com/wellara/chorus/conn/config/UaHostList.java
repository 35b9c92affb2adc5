package com.wellara.chorus.conn.config;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.address.RemoteAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The access-connection addresses the server's connection config last gave. An empty update is
 * ignored, so the last known list stays usable. Every update is handed to ConnectionManager.
 */
public final class UaHostList {
    private static volatile List<RemoteAddress> hosts = Collections.emptyList();

    private UaHostList() {
    }

    public static void update(List<RemoteAddress> newHosts) {
        if (newHosts == null || newHosts.isEmpty()) {
            return;
        }
        hosts = Collections.unmodifiableList(new ArrayList<>(newHosts));
        ConnectionManager.setUaHosts(hosts);
    }

    public static List<RemoteAddress> get() {
        return hosts;
    }
}
