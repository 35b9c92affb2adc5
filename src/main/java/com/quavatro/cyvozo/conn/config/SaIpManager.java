/*
 * Gives each slot number its own AddressStore. The store is created on first use under the class
 * lock, with a preference key built from the slot and the server environment. updateHosts saves
 * each slot's list from the config. getHosts loads one slot and asks ConnConfigManager to fetch
 * when the list is empty or when this is the first host lookup since cold start.
 */
package com.quavatro.cyvozo.conn.config;

import com.wellara.conn.core.address.RemoteAddress;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaIpManager {

    private static final Map<Integer, AddressStore> slotHosts = new HashMap<>();

    private static String slotPrefKey(int slot) {
        // The slot number is part of the key, so each slot persists its addresses separately.
        return ChannelConfig.isTestServer() ? "inke.conn.sa.host.Public_slot" + slot : "inke.conn.sa.host.Test_slot" + slot;
    }

    /**
     * Synchronized because slotHosts is a plain HashMap reached from both config updates and host
     * lookups.
     */
    private static synchronized AddressStore getSlot(int slot) {
        AddressStore saHost = slotHosts.get(slot);
        if (saHost != null) return saHost;
        AddressStore newStore = new AddressStore(slotPrefKey(slot));
        slotHosts.put(slot, newStore);
        return newStore;
    }

    public static List<RemoteAddress> getHosts(int slot) {
        // On the first lookup after cold start, an empty list is returned even if addresses are
        // persisted.
        if (ConnConfigManager.coldStart.compareAndSet(true, false)) {
            AppLogger.info("[SaIpManager]冷启动后，先强制刷新长链ip");
            ConnConfigManager.fetch();
            return new ArrayList<>();
        }
        List<RemoteAddress> hosts = getSlot(slot).load();
        if (hosts.isEmpty()) {
            AppLogger.warn("广播链接地址为空，重新请求地址");
            ConnConfigManager.fetch();
        }
        return hosts;
    }

    /**
     * Slots absent from the map keep their stored addresses; getSaSlotHost already leaves out
     * slots without valid addresses.
     */
    static void updateHosts(Map<Integer, List<RemoteAddress>> saSlotAddresses) {
        AppLogger.info("更新Sa Host: %s", saSlotAddresses);
        for (Map.Entry<Integer, List<RemoteAddress>> entry : saSlotAddresses.entrySet()) {
            Integer slot = entry.getKey();
            List<RemoteAddress> addresses = entry.getValue();
            getSlot(slot).save(addresses);
        }
    }

}
