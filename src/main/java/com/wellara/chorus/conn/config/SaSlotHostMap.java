package com.wellara.chorus.conn.config;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.address.RemoteAddress;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Broadcast-connection addresses per slot, from the server's connection config. A slot missing
 * from an update keeps its earlier addresses. Every updated slot is handed to ConnectionManager.
 */
public final class SaSlotHostMap {
    private static final Map<Integer, List<RemoteAddress>> slots = new ConcurrentHashMap<>();

    private SaSlotHostMap() {
    }

    public static void update(Map<Integer, List<RemoteAddress>> slotHosts) {
        if (slotHosts == null) {
            return;
        }
        for (Map.Entry<Integer, List<RemoteAddress>> e : slotHosts.entrySet()) {
            if (e.getKey() == null || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            slots.put(e.getKey(), e.getValue());
            ConnectionManager.setSaHosts(e.getKey(), e.getValue());
        }
    }

    /** The addresses of slot, empty when none is known. */
    public static List<RemoteAddress> get(int slot) {
        List<RemoteAddress> hosts = slots.get(slot);
        return hosts != null ? hosts : Collections.<RemoteAddress>emptyList();
    }
}
