/*
 * Collects the log locations that a log upload should include, all under one per-app root, and
 * prunes each folder it finds of files past the age limit as a side effect of looking it up.
 * getCrashLogDir resolves the same crashError folder that findLogDir checks, so reports written
 * there appear in the next getLogPaths call.
 */
package com.quavatro.cyvozo.business.push;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.storage.StorageDirs;

import java.io.File;
import java.util.ArrayList;

public class CrashLogFiles {

    private static long maxAgeMillis = 604800000L; // 7days

    /**
     * The recorder folder and the traces path are added unconditionally, and the four named
     * folders only when present, so the list holds two to six entries.
     */
    public static ArrayList<String> getLogPaths() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(StorageDirs.getRecorderLogDir());
        String dir = findLogDir("inkesdk");
        if (!TextUtils.isEmpty(dir)) {
            paths.add(dir);
        }

        dir = findLogDir("zegodc");
        if (!TextUtils.isEmpty(dir)) {
            paths.add(dir);
        }

        dir = findLogDir("zegohost");
        if (!TextUtils.isEmpty(dir)) {
            paths.add(dir);
        }
        dir = findLogDir("crashError");
        if (!TextUtils.isEmpty(dir)) {
            paths.add(dir);
        }

        dir = "/data/anr/traces.txt";
        paths.add(dir);
        return paths;
    }

    private static String findLogDir(String name) {
        File dir = new File(getLogRootDir(), name);
        if (dir.exists() && dir.isDirectory()) {
            deleteExpiredFiles(dir);
            return dir.getAbsolutePath();
        } else {
            return null;
        }
    }

    private static void deleteExpiredFiles(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            // The filter is used only to visit each file; the listing itself is discarded.
            dir.listFiles(pathname -> {
                return deleteIfExpired(pathname);
            });
        }
    }

    /**
     * Delete runs only when the file exists and is older than maxAgeMillis: a file eight days old
     * is 691,200,000 ms, past the 604,800,000 limit.
     */
    private static boolean deleteIfExpired(File file) {
        return file == null || !file.exists() || System.currentTimeMillis() - file.lastModified() <= maxAgeMillis || !file.delete();
    }


    public static File getCrashLogDir() {
        return new File(getLogRootDir(), "crashError");
    }


    /**
     * Uses the external files directory when storage is mounted and that directory is non-null,
     * and internal files otherwise.
     */
    private static String getLogRootDir() {
        Context context = ContextUtils.getContext();
        if (Environment.getExternalStorageState().equals("mounted")) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                return externalFilesDir.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }
}
