/*
 * Resolves an image URL to a local file through a single shared handler, so that shares can attach
 * that image. getGlobalShareClient fills ShareConfig with two app IDs and with ShareImageSource as
 * the image downloader, once, on its first call, and then returns the same ShareController.
 * ShareImageSource.share maps the URL to a file inside the given directory. It reports a file that
 * already exists straight away. Otherwise it fetches the image through Fresco's pipeline, copies
 * the file held in Fresco's main disk cache to that path, and reports the outcome through the
 * ShareCallback.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.base.share.core.ShareConfig;
import com.quavatro.cyvozo.base.share.core.ShareController;
import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareHandler;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.file.FileUtils;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareClients implements ProguardKeep {

    /**
     * Turns true on the first getGlobalShareClient call, so ShareConfig is written at most once
     * per process.
     */
    private static final AtomicBoolean hasInitialize = new AtomicBoolean(false);

    private ShareClients() {
    }

    /**
     * 分享组件的跨模块全局实例.
     */
    private static ShareController globalShareClient = new ShareController();

    public static ShareController getGlobalShareClient() {
        // 初始化分享组件的APPID信息和本地图片获取服务.
        if (hasInitialize.compareAndSet(false, true)) {
            ShareConfig.qqAppId = Suppliers.ofInstance("YOUR_QQ_APP_ID");
            ShareConfig.weixinAppId = Suppliers.ofInstance("YOUR_WEIXIN_APP_ID");
            //图片基础类型, 分享时通过url下载到本地
            ShareConfig.imageDownloader = Suppliers.ofInstance(ShareImageSource.getInstance());
        }
        return globalShareClient;
    }

    /**
     * The single handler set as ShareConfig.imageDownloader; it turns an image URL into a local
     * file path for sharing.
     */
    private static class ShareImageSource implements ShareHandler {

        private static final ShareImageSource INSTANCE = new ShareImageSource();

        public static ShareHandler getInstance() {
            return INSTANCE;
        }

        /**
         * Fetches the URL through Fresco, then copies the cached file to path; callback gets
         * onSuccess(path) after a good copy, otherwise onFailure(url).
         */
        private void downloadToFile(final String url, final String path, final ShareCallback callback) {

            final ImageRequest request = ImageRequest.fromUri(url);
            ImagePipeline pipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = pipeline.fetchDecodedImage(request, null);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    CloseableReference<CloseableImage> imageRef = dataSource.getResult();
                    // Only the disk copy is used, so the decoded image reference is released at
                    // once; closeSafely accepts null, and the null check below still works after
                    // closing.
                    CloseableReference.closeSafely(imageRef);
                    if (imageRef != null) {
                        final ImageRequest request = ImageRequest.fromUri(url);
                        DefaultCacheKeyFactory defaultCacheKeyFactory = DefaultCacheKeyFactory.getInstance();
                        // The lookup key is derived from a new request for the same URI, so it
                        // addresses the encoded entry for that URL in the main disk cache.
                        CacheKey cacheKey = defaultCacheKeyFactory.getEncodedCacheKey(request, null);

                        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey);
                        // Only a file-backed cache entry can be copied; a missing entry or any
                        // other resource type falls through to onFailure.
                        if (resource instanceof FileBinaryResource) {
                            File file = ((FileBinaryResource) resource).getFile();
                            try {
                                FileUtils.copyFile(file, new File(path));
                                if (callback != null) {
                                    callback.onSuccess(path);
                                }
                                // Returning here skips the failure callback below, so each result
                                // reports only one outcome.
                                return;
                            } catch (IOException e) {
                                // A failed copy falls through to onFailure(url) after the trace is
                                // printed.
                                e.printStackTrace();
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onFailure(url);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (callback != null) {
                        callback.onFailure(url);
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        @Override
        public final void share(final String imageUrl, final String dirPath, final ShareCallback callback) {

            if (TextUtils.isEmpty(imageUrl)) {
                if (callback != null) {
                    callback.onFailure(imageUrl);
                }
                return;
            }

            String targetPath = buildCachePath(ContextUtils.getAppContext(), imageUrl, dirPath);
            // A null path means there is no app context, the directory is empty, or it could not
            // be created.
            if (TextUtils.isEmpty(targetPath)) {
                if (callback != null) {
                    callback.onFailure(imageUrl);
                }
                return;
            }

            final File target = new File(targetPath);

            // An existing file means an earlier share already downloaded it; success is reported
            // synchronously on the caller's thread, without any network fetch.
            if (target.exists()) {
                if (callback != null) {
                    callback.onSuccess(target.getAbsolutePath());
                }
            } else {
                downloadToFile(imageUrl, targetPath, callback);
            }
        }

        /**
         * The file name is url.hashCode() in decimal, e.g. "a" hashes to 97, giving dir/97;
         * negative hashes give names like "-5"; returns null for a null context, an empty url or
         * dir, or a directory mkdirs cannot create.
         */
        private String buildCachePath(Context context, String url, String dir) throws ShareException {
            if (context != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(dir)) {
                File dirFile = new File(dir);
                File files = new File(dirFile, String.valueOf(url.hashCode()));

                // An existing file implies its directory exists, so the directory check is
                // skipped.
                if (files.exists()) {
                    return files.getAbsolutePath();
                } else if (dirFile.exists() || dirFile.mkdirs()) {
                    return files.getAbsolutePath();
                }

            }
            return null;
        }

    }

}
