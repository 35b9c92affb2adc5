/*
 * Compresses a whole byte array in memory with GZIP; failures are logged through TrackerLogger and
 * turn into null.
 */
package com.quavatro.cyvozo.tracker.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP that never throws: null when compressing fails.
 */
public final class SafeGzip {
    private SafeGzip() {
    }

    public static byte[] gzip(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The GZIP trailer is written when try-with-resources closes the stream, so the bytes are
        // read only after the block ends.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        } catch (IOException e) {
            TrackerLogger.e("gzip failed: " + e.getMessage());
            return null;
        }
        return bytes.toByteArray();
    }
}
