/*
 * Holds process-wide share settings as swappable volatile suppliers and fields that the getters
 * read. getWeixinAppId and getQqAppId throw through checkArgument when the supplied id is empty.
 * The image downloader defaults to a DefaultShareHandler.
 */
package com.quavatro.cyvozo.base.share.core;

import android.content.Context;
import android.os.Environment;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.base.utils.guava.Preconditions;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.File;

public class ShareConfig {
    public static volatile Supplier<String> weixinAppId = Suppliers.ofInstance("");
    public static volatile Supplier<String> qqAppId = Suppliers.ofInstance("");
    public static volatile Supplier<ShareHandler> imageDownloader = Suppliers.ofInstance((ShareHandler) new DefaultShareHandler());
    public static volatile String imageCacheDir = "";

    /**
     * Resolves the cache directory lazily on first use and keeps the path in imageCacheDir for
     * later calls.
     */
    public static String getImageCacheDir() {
        if (StringUtils.isEmpty(imageCacheDir)) {
            imageCacheDir = createCacheDir(ContextUtils.getAppContext());
        }
        return imageCacheDir;
    }

    public static ShareHandler getImageDownloader() {
        return imageDownloader.get();
    }

    public static String getWeixinAppId() {
        String appId = weixinAppId.get();
        Preconditions.checkArgument(!StringUtils.isEmpty(appId), "没有配置微信 AppId");
        return appId;
    }

    public static String getQqAppId() {
        String appId = qqAppId.get();
        Preconditions.checkArgument(!StringUtils.isEmpty(appId), "");
        return appId;
    }

    /**
     * Fails only when the supplier itself returns null; ShareController.share calls this before
     * doing any other work.
     */
    static void checkImageDownloader() {
        if (imageDownloader.get() == null) {
            throw new IllegalStateException("必须配置 ImageDownloader");
        }
    }

    /**
     * Prefers the external cache dir and falls back to the external Pictures files dir. It appends
     * shareImage and a trailing separator, then creates the folders. It returns null when neither
     * external location is available.
     */
    private static String createCacheDir(Context context) {
        File file = context.getExternalCacheDir();

        if (file == null) {
            file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }

        if (file != null) {
            String cacheDir = file.getAbsolutePath() + File.separator + "shareImage" + File.separator;
            File cacheFile = new File(cacheDir);
            cacheFile.mkdirs();
            return cacheDir;
        } else {
            return null;
        }
    }
}
