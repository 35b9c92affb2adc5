package com.quavatro.cyvozo.logger;

/**
 * Older name of the app's logger; the same calls as {@link AppLogger} (d, i, e, info, log, error…).
 */
public final class Logger extends AppLogger {
    private Logger() {
    }
}
