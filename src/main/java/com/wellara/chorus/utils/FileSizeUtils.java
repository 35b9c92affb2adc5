package com.wellara.chorus.utils;

import java.util.Locale;

/**
 * Byte counts in units: sizeType 1 = B, 2 = KB, 3 = MB, 4 = GB (1024 each).
 */
public final class FileSizeUtils {
    private FileSizeUtils() {
    }

    /**
     * bytes in the unit of sizeType; an unknown sizeType gives bytes.
     */
    public static double convertSize(long bytes, int sizeType) {
        switch (sizeType) {
            case 2:
                return bytes / 1024d;
            case 3:
                return bytes / (1024d * 1024d);
            case 4:
                return bytes / (1024d * 1024d * 1024d);
            default:
                return bytes;
        }
    }

    /**
     * In the largest unit that keeps the number at least 1, two decimals: 1536 gives "1.50KB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024L) {
            return String.format(Locale.US, "%.2fKB", convertSize(bytes, 2));
        }
        if (bytes < 1024L * 1024L * 1024L) {
            return String.format(Locale.US, "%.2fMB", convertSize(bytes, 3));
        }
        return String.format(Locale.US, "%.2fGB", convertSize(bytes, 4));
    }
}
