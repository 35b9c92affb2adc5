/*
 * Builds audio storage paths under StorageDirs' audio directory and tries to create each one on
 * disk before returning it.
 */
package com.quavatro.cyvozo.business.audio.util;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.storage.StorageDirs;

import java.io.File;

public class AudioDirUtil {

    public static final String getAudioRootDir() {

        return ensureDirectory(StorageDirs.getAudioDir());
    }

    /*
     * 获取语音目录
     */
    public static final String getVoiceDir() {

        // The root is concatenated directly, so it must end with a separator for "voice" to become
        // a subdirectory.
        return ensureDirectory(getAudioRootDir() + "voice" + File.separator);
    }

    private static boolean createDirectory(String directory) {

        if (!TextUtils.isEmpty(directory)) {
            File dir = new File(directory);
            if (dir.exists()) {
                return true;
            }
        } else {
            return false;
        }
        // Attempts mkdirs up to five times and stops at the first success.
        for (int i = 1; i <= 5; i++) {
            if (new File(directory).mkdirs()) {
                return true;
            }
        }
        return false;
    }

    private static String ensureDirectory(String directory) {

        // Both branches return the path, so callers are not told whether creation failed.
        if (createDirectory(directory)) {
            return directory;
        } else {
            return directory;
        }
    }

}
