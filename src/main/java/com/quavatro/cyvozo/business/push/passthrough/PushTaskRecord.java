/*
 * Remembers seen push keys as empty files named by a hex digest of the key, in an internal-files
 * store set as discardable after three days. isDuplicate checks for that file and creates it the
 * first time a key is seen.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import com.quavatro.cyvozo.base.utils.codec.HashUtils;
import com.quavatro.cyvozo.base.utils.codec.HexUtils;
import com.quavatro.cyvozo.base.utils.file.FileUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.storage.StorageLocation;

import java.io.IOException;

/**
 * <p>功能说明：推送任务id记录, 用于去重
 */
public class PushTaskRecord {

    public static final StorageLocation taskIdStore = StorageLocation
            .builder("push.taskid")
            .setDiscardable(true)
            .addDiscardAfterDays(3)
            .setDirSupplier(StorageLocation.internalFilesDir)
            .build();

    private static void saveTaskId(String key) {
        key = hashKey(key);

        try {
            FileUtils.createFile(taskIdStore.resolve(key));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String hashKey(String key) {
        return HexUtils.toHex(HashUtils.getDigest().digest(key.getBytes()));
    }

    /**
     * Synchronized so the check and the create happen as one step within the app process. If file
     * creation fails, the key stays unrecorded and the next call with it returns false again.
     */
    synchronized static boolean isDuplicate(String key) {
        if (StringUtils.isEmpty((CharSequence) key)) {
            return false;
        }

        boolean isDuplicate = taskIdStore.resolve(hashKey(key)).exists();
        if (!isDuplicate) {
            saveTaskId(key);
        }

        return isDuplicate;
    }

}
