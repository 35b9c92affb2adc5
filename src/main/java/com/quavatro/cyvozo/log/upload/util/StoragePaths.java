package com.quavatro.cyvozo.log.upload.util;

import android.content.Context;

import java.io.File;

/**
 * Where the log upload keeps its files.
 */
public final class StoragePaths {
    private StoragePaths() {
    }

    /** The app's external files directory (internal files directory when there is no external storage). */
    public static String getRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
