package com.galleza.common.appupdate.utils;

import android.content.Context;

import java.io.File;

public class UpdateFileUtils {

    /**
     * The folder of that name in the app's external cache (its internal cache when there is none).
     */
    public static String getDirectory(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, name).getAbsolutePath();
    }
}
