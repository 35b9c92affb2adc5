/*
 * Builds the Fresco image pipeline configuration and starts Fresco with it. The configuration uses
 * an OkHttp download client, the heap-sized bitmap cache supplier, RGB_565 decoding, downsampling,
 * app executors and a memory-trim registry. It also sets up two disk caches under the StorageDirs
 * image directory, one at the top level and one in a "small" subfolder.
 */
package com.quavatro.cyvozo.fresco;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.utils.OkHttpUtil;

import java.io.File;

public class FrescoConfigs {

    /**
     * The folder names below are appended directly to this string. The pre-created directories
     * therefore match the disk cache paths only when the string ends with a separator.
     */
    private static String getCacheRootPath() {
        return StorageDirs.getNewImageDir();
    }

    static void initialize(Context context) {
        Fresco.initialize(context, buildConfig(context).build());
    }

    public static ImagePipelineConfig.Builder buildConfig(Context context) {
        MemoryTrimRegistry memoryTrimmableRegistry = new MemoryTrimRegistry();
        // The registry is registered with the context so that it receives system trim callbacks,
        // and it is also handed to the pipeline, which registers its trimmables with it.
        context.registerComponentCallbacks(memoryTrimmableRegistry);
        return OkHttpImagePipelineConfigFactory.newBuilder(context, OkHttpUtil.INSTANCE.getDownloadClient())
                .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheSupplier(ContextUtils.getActivityManager()))
                .setBitmapsConfig(getBitmapConfig())
                .setDownsampleEnabled(true)
                .setExecutorSupplier(new FrescoExecutorSupplier())
                .setMainDiskCacheConfig(buildMainDiskCacheConfig())
                .setSmallImageDiskCacheConfig(buildSmallDiskCacheConfig())
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry);
    }

    private static DiskCacheConfig buildMainDiskCacheConfig() {
        String cacheDirPath = getCacheRootPath() + "cache";
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return DiskCacheConfig.newBuilder(ContextUtils.getContext())
                .setBaseDirectoryPath(new File(getCacheRootPath()))
                .setBaseDirectoryName("cache")
                .setMaxCacheSize(40 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(20 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                .setVersion(0)
                .build();
    }

    private static Bitmap.Config getBitmapConfig() {
        // RGB_565 takes two bytes per pixel instead of the four of ARGB_8888 and has no alpha
        // channel, so decoded bitmaps need half the memory.
        return Bitmap.Config.RGB_565;
    }

    private static DiskCacheConfig buildSmallDiskCacheConfig() {
        // Same layout as the main cache, but rooted at the "small" subfolder so the two caches
        // keep separate directories.
        String cacheDirPath = getCacheRootPath() + "small" + File.separator + "cache";
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return DiskCacheConfig.newBuilder(ContextUtils.getContext())
                .setBaseDirectoryPath(new File(getCacheRootPath() + "small"))
                .setBaseDirectoryName("cache")
                .setMaxCacheSize(40 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(20 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                .setVersion(0)
                .build();
    }

}
