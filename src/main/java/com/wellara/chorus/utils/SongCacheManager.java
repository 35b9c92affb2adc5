package com.wellara.chorus.utils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Songs already downloaded: the song's url (or file path) mapped to the local file. An entry whose
 * file is gone counts as missing.
 */
public final class SongCacheManager {
    private static final SongCacheManager instance = new SongCacheManager();

    private final ConcurrentHashMap<String, String> files = new ConcurrentHashMap<>();

    private SongCacheManager() {
    }

    public static SongCacheManager getInstance() {
        return instance;
    }

    public void put(String key, String path) {
        if (key != null && path != null) {
            files.put(key, path);
        }
    }

    /**
     * The local file of key, or null; a downloaded song not yet put is found in the download
     * folder by its file name.
     */
    public String get(String key) {
        if (key == null) {
            return null;
        }
        String path = files.get(key);
        if (path == null) {
            String candidate = DownloadManager.getDownloadDir() + DownloadManager.getFileName(key);
            if (new File(candidate).isFile()) {
                path = candidate;
                files.put(key, path);
            }
        }
        if (path != null && !new File(path).isFile()) {
            files.remove(key);
            return null;
        }
        return path;
    }
}
