/*
 * Resolves the image upload URL through UrlHostResolver, logs it with the file path, and hands
 * both to the shared Uploader with no progress listener.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.logger.AppLogger;

/**
 * 上传辅助类
 */
@Deprecated
public class UploadHelper {

    public static void uploadFile(String cachePath, Uploader.UploadCallback uploadCallback) {
        String url = UrlHostResolver.INSTANCE.resolveUrl("Upload_HOST/upload/image?");
        AppLogger.log("uploadFile:uploadUrl: %s, cacheFilePath: %s", url, cachePath);
        Uploader.getInstance().dispatchUpload(null, uploadCallback, url, cachePath);
    }
}
