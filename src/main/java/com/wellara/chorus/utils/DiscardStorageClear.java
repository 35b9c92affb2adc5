package com.wellara.chorus.utils;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.storage.StorageLocation;

import java.util.concurrent.TimeUnit;

/**
 * 废弃的目录清理
 */

public final class DiscardStorageClear {

    @NonNull
    public final StorageLocation discardStorage;
    private final long retentionMillis;

    /**
     * The retention length is always 120 of the given unit; TimeUnit.HOURS gives 120 × 3,600,000 =
     * 432,000,000 ms.
     */
    public DiscardStorageClear(TimeUnit unit) {
        discardStorage = StorageLocation.builder("storage.clear-discard")
                .setDirSupplier(StorageLocation.internalFilesDir)
                .setDiscardable(false)
                .build();

        /** 保留时长 **/
        retentionMillis = unit.toMillis(120);
    }

    public static class RegisterStorageItem implements ProguardKeep {
        boolean clearable = true;
        String storagePath = "";
        long lastRegisterTime = TimeManager.currentTimeMillis();
        int version = 1;

        public RegisterStorageItem(StorageLocation storage) {
            clearable = storage.isDiscardable();
            storagePath = storage.getDir().getAbsolutePath();
            // Reset on every construction, so the time reflects the latest registration.
            lastRegisterTime = TimeManager.currentTimeMillis();
        }


        /**
         * Hashing the absolute path gives each directory one fixed key, so registering the same
         * directory again maps to the same entry.
         */
        public String getKey() {
            return HashUtils.hash(storagePath);
        }

        @Override
        public String toString() {
            return "RegisterStorageItem{" +
                    "clearable=" + clearable +
                    ", storagePath='" + storagePath + '\'' +
                    ", lastRegisterTime=" + lastRegisterTime +
                    ", version=" + version +
                    '}';
        }

    }


}
