/*
 * Tracks discardable storage directories through one small JSON marker file per directory, named
 * by a hash of the directory path and kept in a non-discardable internal directory. Registering a
 * discardable location rewrites its marker with the current time on an I/O thread. Registering a
 * non-discardable location deletes any marker it already has. clearExpired walks the markers and
 * removes each directory, and its marker, whose last registration is older than the configured
 * age, so a discardable directory is deleted once it goes unregistered for longer than that age
 * and clearing runs.
 */
package com.quavatro.cyvozo.storage;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.hash.HashUtils;
import com.quavatro.cyvozo.base.utils.io.FileUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class DiscardStorageClear {
    /**
     * The marker directory is itself non-discardable, so it never gets a marker of its own.
     */
    final StorageLocation location = StorageLocation.builder("storage.clear-discard")
            .setDirSupplier(StorageLocation.internalFilesDir)
            .setDiscardable(false)
            .build();//不能被丢弃
    private final long maxAgeMillis;

    public DiscardStorageClear(int amount, TimeUnit unit) {
        maxAgeMillis = unit.toMillis(amount);
    }

    void register(final StorageLocation what) {
        // A non-discardable location keeps no marker; deleting an existing one stops clearExpired
        // from removing its directory.
        if (!what.isDiscardable()) {
            RegisterStorageItem remove = new RegisterStorageItem(what);
            File file = location.resolve(remove.getKey());
            if (file.exists()) {
                ClearStrategy.deleteFile(file);
            }
            return; //不能被丢弃的不统计
        }

        Observable.just(true).observeOn(Schedulers.io())
                .subscribe(b -> writeItem(what, b));
    }

    private void writeItem(StorageLocation what, Boolean b) {
        //将基本信息写到location中
        RegisterStorageItem item = new RegisterStorageItem(what);
        File file = location.resolve(item.getKey());
        try {
            FileUtils.writeString(SafeJsonUtils.toJson(item), file);
        } catch (IOException e) {
            AppLogger.error("DiscardStorageClear, onRegister failed, " + e.getMessage());
        }
    }

    void clearExpired() throws IOException {
        File[] files = location.getDir().listFiles();

        if (files == null) return;

        for (File file : files) {
            String jsonString = FileUtils.readString(file);
            RegisterStorageItem item = SafeJsonUtils.fromJson(jsonString, RegisterStorageItem.class);
            // Markers that do not parse to an item are skipped and left in place; an IOException
            // from reading propagates and stops the walk.
            if (item == null) continue;
            // With the 120-day age StorageManager uses, a marker written 121 days ago is expired
            // and one written 119 days ago is not.
            boolean expired = item.clearable && (StorageManager.now() - item.lastRegisterTime >= maxAgeMillis);
            //清空对应目录
            if (expired) {
                File storageDir = new File(item.storagePath);
                if (storageDir.exists() && storageDir.isDirectory()) {
                    FileUtils.deleteRecursively(storageDir);
                    ClearStrategy.deleteFile(storageDir); //直接当前目录也删除...
                }
                //删除标识文件
                ClearStrategy.deleteFile(file);
            }
        }
    }

    static class RegisterStorageItem implements ProguardKeep {

        boolean clearable = true;
        String storagePath = "";
        long lastRegisterTime = StorageManager.now();
        int version = 1;

        RegisterStorageItem(StorageLocation which) {
            clearable = which.isDiscardable();
            storagePath = which.getDir().getAbsolutePath();
            lastRegisterTime = StorageManager.now();
        }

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
