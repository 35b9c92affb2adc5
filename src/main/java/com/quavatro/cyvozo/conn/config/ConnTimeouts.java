/*
 * Holds connection timeouts as integer preferences with defaults, each guarded by the same
 * validator, which accepts only 1 to 99. apply copies the config's fields into them and then calls
 * SessionHolder.onTimeoutsChanged. Out-of-range values are dropped on write and replaced by the
 * default on read.
 */
package com.quavatro.cyvozo.conn.config;

import com.quavatro.cyvozo.conn.diagnostics.PersistedIntSetting;
import com.quavatro.cyvozo.conn.session.SessionHolder;

import xin.banana.a.e;

public class ConnTimeouts {

    /**
     * Wraps isValid so every setting below shares one range check.
     */
    private static final e<Integer> validator = integer -> isValid(integer);

    public static final PersistedIntSetting uaConnectTimeout = new PersistedIntSetting(
            "inke.conn.timeout-ua-connect",
            10, validator);

    public static final PersistedIntSetting uaHandshakeTimeout = new PersistedIntSetting(
            "inke.conn.timeout-ua-handshake",
            10, validator);

    public static final PersistedIntSetting uaLoginTimeout = new PersistedIntSetting(
            "inke.conn.timeout-ua-login",
            10, validator);

    public static final PersistedIntSetting heartbeatIntervalTimeout = new PersistedIntSetting(
            "inke.conn.timeout-heartbeat-interval",
            10, validator);

    public static final PersistedIntSetting saConnectTimeout = new PersistedIntSetting(
            "inke.conn.timeout-sa-connect",
            10, validator);

    public static final PersistedIntSetting saSubscribeTimeout = new PersistedIntSetting(
            "inke.conn.timeout-sa-subscribe",
            10, validator);

    public static final PersistedIntSetting saHttpConnectTimeout = new PersistedIntSetting(
            "inke.conn.timeout-sa-http-connect-timeout",
            5, validator);

    /**
     * The default 100 is outside 1 to 99, so it can never be written. getStoredValue still returns
     * it when no valid value is stored.
     */
    public static final PersistedIntSetting saHttpReadTimeout = new PersistedIntSetting(
            "inke.conn.timeout-sa-http-read-timeout",
            100, validator);

    private static boolean isValid(Integer integer) {
        // Example: 0 and 100 are rejected, while 1 and 99 are accepted.
        return integer > 0 && integer < 100;
    }

    /**
     * Each setter checks its value on its own. A config with some zero fields updates only the
     * others, and the notification runs either way.
     */
    static void apply(ConnConfig config) {
        saConnectTimeout.setStoredValue(config.saconnect_timeout);
        saSubscribeTimeout.setStoredValue(config.subscribe_timeout);
        saHttpConnectTimeout.setStoredValue(config.sa_backup_connect_timeout);
        saHttpReadTimeout.setStoredValue(config.sa_backup_readtimeout);
        heartbeatIntervalTimeout.setStoredValue(config.heartbeat_interval);
        uaConnectTimeout.setStoredValue(config.uaconnect_timeout);
        uaHandshakeTimeout.setStoredValue(config.handshake_timeout);
        uaLoginTimeout.setStoredValue(config.ua_login_timeout);
        SessionHolder.onTimeoutsChanged();
    }
}
