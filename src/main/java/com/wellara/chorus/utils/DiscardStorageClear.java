/*
 * Registers storage directories by writing one JSON record per directory into a registry directory
 * under the internal files dir. RegisterStorageTask is a Callable. It builds a RegisterStorageItem
 * from a StorageLocation, names the file by hashing the directory's absolute path, and overwrites
 * that file. Registering the same directory again therefore replaces its record and refreshes
 * lastRegisterTime. The registry location comes from the DiscardStorageClear instance passed to
 * the task.
 */
package com.wellara.chorus.utils;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.storage.StorageLocation;

import java.util.concurrent.TimeUnit;
import com.quavatro.cyvozo.base.utils.guava.Preconditions;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

/**
 * 废弃的目录清理
 */

public final class DiscardStorageClear {

    @NonNull
    public final StorageLocation discardStorage;
    private final long retentionMillis;

    public DiscardStorageClear(TimeUnit unit) {
        // The registry location itself is built with setDiscardable(false), so its own item would
        // record clearable as false.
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

        /**
         * The field initializers run first and are then overwritten here, except version, which
         * stays 1.
         */
        public RegisterStorageItem(StorageLocation storage) {
            clearable = storage.isDiscardable();
            storagePath = storage.getDir().getAbsolutePath();
            lastRegisterTime = TimeManager.currentTimeMillis();
        }


        /**
         * Equal absolute paths give equal keys, so one directory always maps to the same record
         * file name.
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


    public static final class RegisterStorageTask implements Callable {
        final DiscardStorageClear clear;
        final com.quavatro.cyvozo.storage.StorageLocation storage;

        public RegisterStorageTask(DiscardStorageClear clear, com.quavatro.cyvozo.storage.StorageLocation storage) {
            this.clear = clear;
            this.storage = storage;
        }

        @Override
        public final Object call()
                throws Exception {
            DiscardStorageClear.RegisterStorageItem item = new DiscardStorageClear.RegisterStorageItem(this.storage);
            File file = this.clear.discardStorage.resolve(item.getKey());

            CharSequence json = SafeJsonUtils.toJson(item);
            Charset charset = Charset.defaultCharset();
            BufferedWriter writer = null;
            try {
                Preconditions.checkNotNull(file);
                Preconditions.checkNotNull(charset);
                // With append set to false, the file is truncated before writing. The text is
                // encoded in the platform default charset.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), charset));
                // Copies the JSON through a 2048-char buffer. When the buffer is full, it writes
                // the buffer out and puts the current char at index 0. For example, 5000 chars are
                // written as 2048, then 2048, then 904.
                char[] buffer = new char[2048];
                int buffered = 0;
                for (int j = 0; j < json.length(); j++) {
                    char ch = json.charAt(j);
                    if (buffered < 2048) {
                        buffer[buffered] = ch;
                        buffered++;
                    } else {
                        writer.write(buffer, 0, buffered);
                        buffer[0] = ch;
                        buffered = 1;
                    }
                }
                // This writes the final partial buffer. Empty JSON writes nothing, leaving an
                // empty file that the stream has already created.
                if (buffered > 0) {
                    writer.write(buffer, 0, buffered);
                }

            } finally {
                // Runs even when a write throws, so the stream is closed on both paths. The
                // exception still propagates to the caller of call().
                IoUtils.closeQuietly(writer);
            }

            return null;
        }
    }
}
