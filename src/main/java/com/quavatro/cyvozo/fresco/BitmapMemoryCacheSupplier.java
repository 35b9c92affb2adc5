/*
 * Supplies Fresco's bitmap memory cache limits, sizing the cache from the per-app heap class that
 * the ActivityManager reports. Each get call recomputes the size through computeMaxCacheSize and
 * wraps it in a new MemoryCacheParams with a fixed 256-entry limit.
 */
package com.quavatro.cyvozo.fresco;

import static com.facebook.common.util.ByteConstants.MB;

import android.app.ActivityManager;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.quavatro.cyvozo.base.utils.ContextUtils;

class BitmapMemoryCacheSupplier implements Supplier<MemoryCacheParams> {

    /**
     * These are the tiers computeMaxCacheSize picks from: 4 MB when the heap class is under 32 MB,
     * 6 MB when it is under 64 MB, and 20 MB as the ceiling above that.
     */
    private static final int MIN_BACKGROUND_CACHE_SIZE = 4 * MB; // 4M
    private static final int LOW_BACKGROUND_CACHE_SIZE = 6 * MB; // 6M
    private static final int MAX_BACKGROUND_CACHE_SIZE = 20 * MB; // 20M

    private final ActivityManager activityManager;

    BitmapMemoryCacheSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        return createMemoryCacheParams();
    }

    /**
     * Only the byte size varies; the entry count stays at 256, and the eviction-queue and
     * per-image limits are left unbounded with Integer.MAX_VALUE.
     */
    public MemoryCacheParams createMemoryCacheParams() {
        int maxCacheSize = computeMaxCacheSize();
        if (ContextUtils.isDebug()) {
            Log.e("BitmapMemoryCache", "maxCacheSize = " + maxCacheSize);
        }
        return new MemoryCacheParams(
                maxCacheSize, // 最大内存缓存大小
                256, // 内存最大缓存图片数量
                Integer.MAX_VALUE, // 最大缓存驱逐策略大小
                Integer.MAX_VALUE,// 最大缓存驱逐策略缓存数量
                Integer.MAX_VALUE // 最大单图大小
        );
    }

    private int computeMaxCacheSize() {
        // getMemoryClass reports megabytes, so multiplying by MB turns it into bytes that can be
        // compared with the tier thresholds.
        int maxMemory = Math.min(activityManager.getMemoryClass() * MB, Integer.MAX_VALUE);
        if (maxMemory < 32 * MB) {
            return MIN_BACKGROUND_CACHE_SIZE;
        } else if (maxMemory < 64 * MB) {
            return LOW_BACKGROUND_CACHE_SIZE;
        } else {
            // Example: a 64 MB heap class lands here and gives 12.8 MB, and a 96 MB class gives
            // 19.2 MB; a 256 MB class would give 51.2 MB, so the 20 MB cap applies.
            return Math.min(MAX_BACKGROUND_CACHE_SIZE, maxMemory / 5);
        }
    }

}
