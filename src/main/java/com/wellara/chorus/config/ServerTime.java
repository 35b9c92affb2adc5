package com.wellara.chorus.config;

/**
 * The server's clock as the app knows it: the device clock corrected by the last offset the
 * server reported; seconds since the epoch.
 */
public final class ServerTime {
    private static volatile long offsetMs;

    private ServerTime() {
    }

    public static long current() {
        return (System.currentTimeMillis() + offsetMs) / 1000;
    }
}
