package com.wellara.chorus.utils;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

import java.io.File;

/**
 * Folders of the app's own files.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * Where cropped and captured pictures go: "images" under the app's external files (internal
     * files when there is no external storage).
     */
    public static String getImageDir() {
        return dir("images").getAbsolutePath();
    }

    static File dir(String name) {
        Context context = ResourceUtils.getAppContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
