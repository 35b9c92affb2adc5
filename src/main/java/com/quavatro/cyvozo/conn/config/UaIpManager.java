/*
 * Keeps the user-side addresses in one AddressStore, whose key is chosen by server environment.
 * updateHosts ignores empty lists, so earlier addresses survive. getHosts applies the same
 * cold-start check and refetch-on-empty rule as SaIpManager.
 */
package com.quavatro.cyvozo.conn.config;

import com.wellara.conn.core.address.RemoteAddress;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

import java.util.ArrayList;
import java.util.List;

public class UaIpManager {

    /**
     * The key is chosen once, at class initialization. A later change of server environment does
     * not switch stores.
     */
    private static final AddressStore hostStore = new AddressStore(prefKey());

    private static String prefKey() {
        return ChannelConfig.isTestServer() ? "inke.conn.ua.host.Test" : "inke.conn.ua.host.PUBLIC";
    }

    static void updateHosts(List<RemoteAddress> hosts) {
        AppLogger.info("更新Ua host: %s", hosts);
        if (CollectionUtils.isEmpty(hosts)) return;
        hostStore.save(hosts);
    }

    public static List<RemoteAddress> getHosts() {
        // The coldStart flag is shared with SaIpManager, so only the first getHosts call across
        // both managers returns empty this way.
        if (ConnConfigManager.coldStart.compareAndSet(true, false)) {
            AppLogger.info("[UaIpManager]冷启动后，先强制刷新长链ip");
            ConnConfigManager.fetch();
            return new ArrayList<>();
        }
        List<RemoteAddress> hosts = hostStore.load();
        if (hosts.isEmpty()) {
            AppLogger.warn("用户链接地址为空，重新请求地址");
            ConnConfigManager.fetch();
        }
        return hosts;
    }

}
