package com.quavatro.cyvozo.log.upload.util;

import java.io.Closeable;

/**
 * Stream helpers of the log upload.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
