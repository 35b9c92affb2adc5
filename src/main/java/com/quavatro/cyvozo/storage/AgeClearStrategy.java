/*
 * Deletes each entry directly inside a directory whose last-modified time is at least a fixed age
 * old, and accepts any directory it is asked to clear.
 */
package com.quavatro.cyvozo.storage;

import com.quavatro.cyvozo.base.utils.io.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AgeClearStrategy implements ClearPolicy {
    private final long maxAgeMillis;

    public AgeClearStrategy(int amount, TimeUnit unit) {
        maxAgeMillis = unit.toMillis(amount);
    }

    @Override
    public void clear(File whereToClear) {
        File[] files = whereToClear.listFiles();
        if (files == null) {
            return;
        }

        for (File item : files) {
            // Age is measured against the clock at each entry; with 7 days, maxAgeMillis is
            // 604,800,000.
            if (System.currentTimeMillis() - item.lastModified() >= maxAgeMillis) {
                FileUtils.deleteRecursively(item);
                ClearStrategy.deleteFile(item);
            }
        }
    }

    @Override
    public boolean accepts(File whereToClear) {
        return true;
    }
}
