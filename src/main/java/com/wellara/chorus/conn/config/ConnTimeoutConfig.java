/*
 * Keeps six connection timeouts in static volatile fields that update() overwrites one by one from
 * a ConnConfig. Only the access connect, heartbeat and login values are pushed to Connection, in
 * milliseconds; the handshake, broadcast connect and subscribe values are only read through the
 * getters.
 */
package com.wellara.chorus.conn.config;

import com.wellara.conn.core.Connection;

/**
 * Connection timeouts (in seconds) from the server's connection config. Values outside 1..99 are
 * ignored and the earlier value (10 s by default, 30 s for the heartbeat) is kept. Every update is
 * applied to all long connections.
 */
public final class ConnTimeoutConfig {
    private static volatile int uaConnectTimeout = 10;
    private static volatile int saConnectTimeout = 10;
    private static volatile int heartbeatInterval = 30;
    private static volatile int handshakeTimeout = 10;
    private static volatile int loginTimeout = 10;
    private static volatile int subscribeTimeout = 10;

    private ConnTimeoutConfig() {
    }

    /**
     * Accepts 1 to 99 seconds, so 0 or a negative value counts as unset and 100 or more is
     * rejected; for example 30 passes, while 0 and 120 keep the old value.
     */
    static boolean isValid(int seconds) {
        return seconds > 0 && seconds < 100;
    }

    public static void update(ConnConfig config) {
        if (config == null) {
            return;
        }
        if (isValid(config.uaconnect_timeout)) uaConnectTimeout = config.uaconnect_timeout;
        if (isValid(config.saconnect_timeout)) saConnectTimeout = config.saconnect_timeout;
        if (isValid(config.heartbeat_interval)) heartbeatInterval = config.heartbeat_interval;
        if (isValid(config.handshake_timeout)) handshakeTimeout = config.handshake_timeout;
        if (isValid(config.ua_login_timeout)) loginTimeout = config.ua_login_timeout;
        if (isValid(config.subscribe_timeout)) subscribeTimeout = config.subscribe_timeout;
        // Runs even when no field changed, resending the current values. Seconds are multiplied by
        // 1000, so a heartbeat of 30 becomes 30000 ms, and values under 100 keep the product far
        // below int overflow.
        Connection.setTimeouts(uaConnectTimeout * 1000, heartbeatInterval * 1000, loginTimeout * 1000);
    }

    public static int getUaConnectTimeout() { return uaConnectTimeout; }

    public static int getSaConnectTimeout() { return saConnectTimeout; }

    public static int getHeartbeatInterval() { return heartbeatInterval; }

    public static int getHandshakeTimeout() { return handshakeTimeout; }

    public static int getLoginTimeout() { return loginTimeout; }

    public static int getSubscribeTimeout() { return subscribeTimeout; }
}
