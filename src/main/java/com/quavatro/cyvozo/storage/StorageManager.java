/*
 * Keeps a process-wide list of storage locations and runs their cleanup. Class initialization
 * registers the discard tracker's own location first. Every other location registered while
 * external storage is available is also reported to the tracker, which deletes discardable
 * directories that were not re-registered within 120 days.
 */
package com.quavatro.cyvozo.storage;

import android.util.Log;

import com.quavatro.cyvozo.common.collect.TimeSource;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StorageManager {
    private static final List<StorageLocation> registeredLocations = new LinkedList<>();
    private static final DiscardStorageClear discardStorage = new DiscardStorageClear(120, TimeUnit.DAYS);
    private static final long startTime;

    public static void register(StorageLocation what) {
        // Registering the same location again is a no-op, so its marker is refreshed at most once
        // per process.
        if (registeredLocations.contains(what)) return;
        registeredLocations.add(what);
        if (what != discardStorage.location && StorageLocation.isExternalAvailable()) {
            discardStorage.register(what);
        }
    }

    public static void clearAll() {
        for (StorageLocation item : registeredLocations) {
            item.clear();
        }
    }

    /**
     * 使用简单的遍历检查
     */
    public static void clearDiscarded() {
        // A marker read error is rethrown unchecked, and StorageComponent's error callback logs
        // it.
        try {
            discardStorage.clearExpired();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    static File ensureDirExists(File dir) {
        if (dir.exists() && dir.isDirectory()) return dir;
        // mkdir creates only the last level and mkdirs also creates missing parents; on failure
        // the path is still returned.
        if (!dir.mkdir()) {
            if (dir.mkdirs()) {
                return dir;
            } else {
                Log.w("InkeStorageManager", "makeSureDirExists: mkdir failed, dir = " + dir);
            }
        }
        return dir;
    }

    static {
        register(discardStorage.location);
        startTime = System.currentTimeMillis();
    }

    static long now() {
        return TimeSource.getInstance().nowMillis();
    }
}
