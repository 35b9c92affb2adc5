package com.wellara.conn;

import com.wellara.conn.core.Connection;
import com.wellara.conn.core.HostProvider;
import com.wellara.conn.core.address.RemoteAddress;
import com.wellara.conn.core.listener.NewMessageListener;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.sa.BroadcastConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the user's access (UA) connection and makes broadcast (SA) connections. Addresses come from
 * the host provider; the default one serves the lists the app stores with setUaHosts/setSaHosts
 * (the servers' connection config), except that the addresses of the system property
 * "wellara.conn.address" ("host:port", several joined by commas) are used instead whenever it is set.
 */
public final class ConnectionManager {
    public static final String ADDRESS_PROPERTY = "wellara.conn.address";

    private static final ConnectionManager instance = new ConnectionManager();

    private static volatile List<RemoteAddress> uaHosts = Collections.emptyList();
    private static final Map<Integer, List<RemoteAddress>> saHosts = new ConcurrentHashMap<>();
    /** The broadcast connections made, until they are shut down. */
    private static final List<BroadcastConnection> saConnections = new CopyOnWriteArrayList<>();

    /** The provider in use until setHostProvider replaces it. */
    public static final HostProvider DEFAULT_HOST_PROVIDER = new HostProvider() {
        @Override
        public List<RemoteAddress> uaHosts() {
            return orSetting(uaHosts);
        }

        @Override
        public List<RemoteAddress> saHosts(int slot) {
            List<RemoteAddress> hosts = ConnectionManager.saHosts.get(slot);
            return orSetting(hosts != null ? hosts : Collections.emptyList());
        }
    };

    private static volatile HostProvider hostProvider = DEFAULT_HOST_PROVIDER;

    private Connection ua;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    public static void setHostProvider(HostProvider provider) {
        hostProvider = provider;
    }

    public static HostProvider getHostProvider() {
        return hostProvider;
    }

    public static void setUaHosts(List<RemoteAddress> hosts) {
        uaHosts = hosts != null ? new ArrayList<>(hosts) : Collections.emptyList();
    }

    public static void setSaHosts(int slot, List<RemoteAddress> hosts) {
        saHosts.put(slot, hosts != null ? new ArrayList<>(hosts) : Collections.emptyList());
    }

    /**
     * The addresses of the "wellara.conn.address" system property; entries that do not parse are
     * skipped.
     */
    public static List<RemoteAddress> settingHosts() {
        String value = System.getProperty(ADDRESS_PROPERTY, "");
        List<RemoteAddress> hosts = new ArrayList<>();
        for (String part : value.split(",")) {
            RemoteAddress address = RemoteAddress.parse(part);
            if (address != null) {
                hosts.add(address);
            }
        }
        return hosts;
    }

    /** The setting's addresses when it is set, otherwise the given (server-sent) ones. */
    private static List<RemoteAddress> orSetting(List<RemoteAddress> hosts) {
        List<RemoteAddress> setting = settingHosts();
        return setting.isEmpty() ? hosts : setting;
    }

    /**
     * A new broadcast connection for uid; the caller sets its group and starts it.
     */
    public static BroadcastConnection createSa(UInt64 uid) {
        BroadcastConnection connection = new BroadcastConnection(uid, ConnMessageCenter.getInstance(), hostProvider);
        saConnections.add(connection);
        return connection;
    }

    /**
     * After a network change: the access connection and the broadcast connections that run connect
     * again at once, over the new network.
     */
    public void reconnect(String reason) {
        Connection access = getUa();
        if (access != null) {
            access.reconnect(reason);
        }
        for (BroadcastConnection connection : saConnections) {
            if (connection.isShutdown()) {
                saConnections.remove(connection);
            } else {
                connection.reconnect(reason);
            }
        }
    }

    /**
     * Starts the access connection of uid. A running one of the same user is kept; one of another
     * user is shut down first.
     */
    public synchronized Connection startUa(UInt64 uid, String reason) {
        if (ua != null && !ua.isShutdown() && ua.getUid().equals(uid)) {
            return ua;
        }
        if (ua != null) {
            ua.shutdown();
        }
        ua = new Connection("ua", uid, ConnMessageCenter.getInstance()) {
            @Override
            protected List<RemoteAddress> hosts() {
                return hostProvider.uaHosts();
            }
        };
        ua.start(reason);
        return ua;
    }

    public synchronized void stopUa() {
        if (ua != null) {
            ua.shutdown();
            ua = null;
        }
    }

    /**
     * The running access connection, or null before startUa / after stopUa.
     */
    public synchronized Connection getUa() {
        return ua;
    }

    public void addMessageListener(NewMessageListener listener) {
        ConnMessageCenter.getInstance().register(listener);
    }

    public void removeMessageListener(NewMessageListener listener) {
        ConnMessageCenter.getInstance().unregister(listener);
    }
}
