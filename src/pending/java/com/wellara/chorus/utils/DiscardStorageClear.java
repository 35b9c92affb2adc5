package com.wellara.chorus.utils;

import android.support.annotation.NonNull;

import com.wellara.chorus.manager.TimeManager;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.wellara.chorus.utils.HashUtils;

import java.util.concurrent.TimeUnit;

/**
 * 废弃的目录清理
 */

public final class DiscardStorageClear {

    @NonNull
    public final StorageDirectory discardStorage;
    private final long retentionMillis;

    /**
     * The retention length is always 120 of the given unit; TimeUnit.HOURS gives 120 × 3,600,000 =
     * 432,000,000 ms.
     */
    public DiscardStorageClear(TimeUnit unit) {
        StorageDirectory.Builder builder = StorageDirectory.create("storage.clear-discard");
        builder.location = StorageDirectory.DEFAULT_LOCATION;
        builder.clearable = false;
        discardStorage = builder.build();

        /** 保留时长 **/
        retentionMillis = unit.toMillis(120);
    }

    public static class RegisterStorageItem implements ProguardKeep {
        boolean clearable = true;
        String storagePath = "";
        long lastRegisterTime = TimeManager.currentTimeMillis();
        int version = 1;

        public RegisterStorageItem(StorageDirectory storage) {
            clearable = storage.clearable;
            storagePath = storage.getDirectory().getAbsolutePath();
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
