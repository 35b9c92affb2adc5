package com.wellara.chorus.conn.config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backup (HTTP) URLs per broadcast slot and their timeouts, from the server's connection config.
 * Slots missing from an update keep their earlier URLs; timeouts of 0 or less are ignored.
 */
public final class SaBackupConfig {
    private static final Map<Integer, List<String>> urls = new ConcurrentHashMap<>();
    private static volatile int connectTimeoutSeconds = 10;
    private static volatile int readTimeoutSeconds = 10;

    private SaBackupConfig() {
    }

    public static void update(ConnConfig config) {
        if (config == null) {
            return;
        }
        urls.putAll(config.getSaBackupSlotUrl());
        if (config.sa_backup_connect_timeout > 0) {
            connectTimeoutSeconds = config.sa_backup_connect_timeout;
        }
        if (config.sa_backup_readtimeout > 0) {
            readTimeoutSeconds = config.sa_backup_readtimeout;
        }
    }

    /** The backup URLs of slot, empty when none is known. */
    public static List<String> getUrls(int slot) {
        List<String> list = urls.get(slot);
        return list != null ? list : Collections.<String>emptyList();
    }

    public static int getConnectTimeoutSeconds() {
        return connectTimeoutSeconds;
    }

    public static int getReadTimeoutSeconds() {
        return readTimeoutSeconds;
    }
}
