/*
 * Storage helpers: one turns a byte count into a short K, M or G label, the other adds up the
 * sizes of the entries directly inside a folder.
 */
package com.quavatro.cyvozo.common.storage;

import java.io.File;
import java.util.Locale;

// 文件操作相关的工具类
final class FileUtils {

    // 格式化文件尺寸
    static String formatSize(long size) {
        // Anything under 1 KB gives an empty string. 1536 gives "1.5K" and 5242880 gives "5.0M",
        // and Locale.UK keeps a dot as the decimal point.
        if (size < 1024) {
            return "";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.UK, "%.1f", size / 1024.0) + "K";
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.UK, "%.1f", size / (1024 * 1024.0)) + "M";
        }
        return String.format(Locale.UK, "%.1f", size / (1024 * 1024 * 1024.0)) + "G";
    }

    static long getDirectorySize(File dir) {
        long size = 0;
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length <= 0) {
                return 0;
            }

            for (File file : files) {
                // Not recursive: a subfolder adds only its own File.length(), not the files inside
                // it.
                size += file.length();
            }
        }
        return size;
    }
}
