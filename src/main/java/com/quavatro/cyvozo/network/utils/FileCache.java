package com.quavatro.cyvozo.network.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text values stored one file per key in a directory (file name = MD5 of the key).
 */
public class FileCache {
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    private File fileOf(String key) {
        return new File(dir, CacheKeyUtils.encode(key));
    }

    public synchronized void put(String key, String value) {
        if (key == null) {
            return;
        }
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        try {
            dir.mkdirs();
            File tmp = new File(dir, file.getName() + ".tmp");
            Files.write(tmp.toPath(), value.getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(file)) {
                Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
                tmp.delete();
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    /** The stored value, or null. */
    public synchronized String get(String key) {
        return get(key, Long.MAX_VALUE);
    }

    /** The stored value if it was written at most maxAgeMs ago, else null. */
    public synchronized String get(String key, long maxAgeMs) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > maxAgeMs) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
