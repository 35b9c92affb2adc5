/*
 * Holds shared helpers for storage clearing: two file orderings and a delete call that logs
 * instead of throwing when the platform refuses to delete a file.
 */
package com.quavatro.cyvozo.storage;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.io.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public abstract class ClearStrategy {

    public static final ClearStrategy defaultStrategy = new ClearStrategy() {};

    public static final ClearStrategy alternateStrategy = new ClearStrategy() {};


    /**
     * Sorts the oldest modification time first.
     */
    static final Comparator<File> byLastModified = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return Long.compare(o1.lastModified(), o2.lastModified());
        }
    };
    /**
     * Sorts by FileUtils.cacheTimeOf with the largest value first, because the ascending
     * comparison is reversed.
     */
    static final Comparator<File> reverseByCacheTime = Collections.reverseOrder(new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return Long.compare(FileUtils.cacheTimeOf(o1), FileUtils.cacheTimeOf(o2));
        }
    });

    static void deleteFile(File file) {
        // File.delete fails on a non-empty directory, so callers that delete directories empty
        // them first with FileUtils.deleteRecursively.
        if (!file.delete()) {
            Log.w("ClearStrategy", "delete file failed, file:" + file);
        }
    }
}
