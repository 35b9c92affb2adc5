package com.quavatro.cyvozo.conn.session;

import com.quavatro.cyvozo.logger.AppLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The long-connection session: the id the server gave the current access connection (0 when there is none;
 * sent with the connection-config request) and a version that grows whenever the stored connection timeouts or
 * backup URLs change, so a connection can tell that it runs on an old config.
 */
public final class SessionHolder {
    public static final SessionHolder instance = new SessionHolder();

    public volatile int session;

    private static final AtomicInteger configVersion = new AtomicInteger();

    private SessionHolder() {
    }

    public static void onTimeoutsChanged() {
        AppLogger.info("SessionHolder: connection timeouts changed, config version %d", configVersion.incrementAndGet());
    }

    public static void onBackupUrlsChanged() {
        AppLogger.info("SessionHolder: backup urls changed, config version %d", configVersion.incrementAndGet());
    }

    public static int getConfigVersion() {
        return configVersion.get();
    }

    /** Forgets the session (the connection was closed or the user left). */
    public static void reset() {
        instance.session = 0;
    }
}
