/*
 * Describes one named storage directory. A supplier picks the parent root from internal or
 * external files or cache, and each external root falls back to its internal counterpart when
 * unusable. The named subfolder under that root is created and cached on the first getDir. resolve
 * maps file names into that directory and can move a file over from a fallback directory. clear
 * applies the location's age rules, combined into one composite. The discardable flag tells the
 * discard tracker whether the directory may be deleted once it stops being registered. Builder
 * defaults are internal files, discardable, and no rules.
 */
package com.quavatro.cyvozo.storage;

import android.content.Context;
import android.os.Environment;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 根据用途定义目录
 * 1. 哪些文件放哪个目录
 * 2. 哪些目录需要定义清除规则
 */
public class StorageLocation {

    public static final Supplier<File> internalFilesDir = new Supplier<File>() {
        @Override
        public File get() {
            return resolveDir();
        }

        File resolveDir() {
            return new File(ContextUtils.getContext().getFilesDir(), appFolderName());
        }
    };

    public static final Supplier<File> externalFilesDir = new Supplier<File>() {
        @Override
        public File get() {
            return resolveDir();
        }

        File resolveDir() {
            // External storage is used only when mounted and the write-external-storage permission
            // is granted; otherwise the internal files root is returned.
            if (isExternalAvailable()) {
                return new File(Environment.getExternalStorageDirectory(), appFolderName());
            } else {
                return internalFilesDir.get();
            }
        }
    };

    public static final Supplier<File> internalCacheDir = new Supplier<File>() {
        @Override
        public File get() {
            return resolveDir();
        }

        File resolveDir() {
            return new File(ContextUtils.getContext().getCacheDir(), appFolderName());
        }
    };

    public static final Supplier<File> externalCacheDir = new Supplier<File>() {
        @Override
        public File get() {
            return resolveDir();
        }

        File resolveDir() {
            if (isExternalAvailable()) {
                Context context = ContextUtils.getContext();
                return new File(context.getExternalCacheDir(), appFolderName());
            } else {
                return internalCacheDir.get();
            }
        }
    };

    final Supplier<File> dirSupplier;
    private final String name;
    private final boolean discardable;
    private final ClearPolicy policy;
    private final File fallbackDir;

    private volatile File cachedDir;

    private static String appFolderName() {
        // The root folder name differs between test-server and normal channel builds, so the two
        // use separate folders.
        return ChannelConfig.isTestServer() ? "Inke.Test" : "Inke";
    }

    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                InkePermission.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private StorageLocation(Builder builder) {
        this.dirSupplier = builder.dirSupplier;
        this.name = builder.name;
        this.discardable = builder.discardable;
        this.policy = new ClearPolicy.CompositePolicy(builder.policies);
        this.fallbackDir = builder.fallbackDir;
    }

    /**
     * 获得目录
     *
     * @return 目录
     */
    public synchronized File getDir() {
        // The supplier runs only on the first call, so later changes in external storage
        // availability do not move an already resolved directory. Both levels go through
        // ensureDirExists, which returns the path even when creation failed.
        if (cachedDir == null) {
            File parentDir = dirSupplier.get();
            cachedDir = StorageManager.ensureDirExists(parentDir);
            cachedDir = new File(cachedDir, name);
            cachedDir = StorageManager.ensureDirExists(cachedDir);
        }
        return cachedDir;
    }

    /**
     * 根据名称, 获得目录下的文件
     *
     * @param name 文件名
     * @return 如果文件已经存在, 返回它, 否则返回一个新的文件
     */
    public File resolve(String name) {
        File currentRoute = new File(getDir(), name);
        // Lookup order is the file in this directory first, then a file of the same name in
        // fallbackDir, which is moved here. If the move fails, the fallback path is returned and
        // the caller uses it there. When neither file exists, the returned path is new and not
        // created.
        if (currentRoute.exists()) {
            return currentRoute;
        } else if (fallbackDir != null) {
            File fallbackRoute = new File(fallbackDir, name);
            if (fallbackRoute.exists() && !currentRoute.exists()) {
                if (!fallbackRoute.renameTo(currentRoute)) {
                    AppLogger.warn("rename失败, from:" + fallbackRoute + ", to: " + currentRoute);
                    return fallbackRoute;
                }
            }
        }
        return currentRoute;
    }

    public void clear() {
        File whereToClear = getDir();
        // With no rules the composite accepts nothing, so clear does nothing; after
        // addDiscardAfterDays(7), it removes entries untouched for 7 days.
        if (policy.accepts(whereToClear)) {
            policy.clear(whereToClear);
        }
    }

    /**
     * @return 是否可丢弃
     */
    public boolean isDiscardable() {
        return discardable;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static class Builder {
        private volatile Supplier<File> dirSupplier = internalFilesDir;
        private final String name;
        private boolean discardable = true;
        private final List<ClearPolicy> policies = new ArrayList<>();
        private File fallbackDir;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setDirSupplier(Supplier<File> dirSupplier) {
            this.dirSupplier = dirSupplier;
            return this;
        }

        public Builder setDiscardable(boolean discardable) {
            this.discardable = discardable;
            return this;
        }

        /**
         * Each call adds one age rule, and clear runs every rule added.
         */
        public Builder addDiscardAfterDays(int days) {
            policies.add(new AgeClearStrategy(days, TimeUnit.DAYS));
            return this;
        }

        public StorageLocation build() {
            return new StorageLocation(this);
        }
    }
}
