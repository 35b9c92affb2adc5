/*
 * Each public entry point first takes the ShareImage out of the share parameter through
 * extractImage, then changes it in place. resolveImage writes large bitmap or resource images to
 * the image cache directory, copyImageToCacheFileDirIfNeed copies existing local files there,
 * prepareImage downloads network images there before running the caller's task, and
 * toCompressedBytes decodes any kind of image into a size-limited byte array. Whenever a file is
 * written, the image is re-pointed at it with setFile, which makes it a local image for later
 * steps. Every path that writes a file first passes checkStorageAvailable.
 */
package com.quavatro.cyvozo.base.share.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.share.core.ShareHandler;
import com.quavatro.cyvozo.base.share.core.ShareConfig;
import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamHolder;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamImageData;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamNone;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamSimple;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.file.FileUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.File;
import java.io.IOException;

/**
 * Turns the image carried by a share parameter into something a share target can use: compressed
 * bytes, a cached file or a downloaded file. Progress and failures are reported through the
 * optional Callback.
 */
public class ShareImageHelper {
    /**
     * May be null; every use is null-checked, so a null listener only drops progress messages and
     * failure notices.
     */
    private final Callback listener;

    public ShareImageHelper(Callback listener) {
        this.listener = listener;
    }

    /**
     * showMessage receives string resource ids; onStart is only called from prepareImageAndRun,
     * when storage is unavailable or the download fails or is cancelled.
     */
    public interface Callback {
        void showMessage(int resId);

        void onStart();
    }

    /**
     * Returns null when the parameter carries no image; otherwise the same ShareImage, possibly
     * switched to a cached file.
     */
    public ShareImage resolveImage(ShareParam param) {
        ShareImage image = extractImage(param);
        return saveBitmapToExternalIfNeed(image);
    }

    /**
     * Only bitmap and resource images are touched; network and local images pass through
     * unchanged. The 32 * 1024 = 32768 byte threshold is compared with the decoded pixel size, so
     * a 100x100 bitmap at 4 bytes per pixel (40000 bytes) is written out. After a successful save,
     * setFile drops the bitmap reference from the image.
     */
    private ShareImage saveBitmapToExternalIfNeed(ShareImage image) {
        if (image == null) {
            AppLogger.log("ShareImageHelper.saveBitmapToExternalIfNeed() image==null,return");
            return null;
        }
        if (image.isBitmap()) {
            if (image.getBitmap().getByteCount() > 32 * 1024) {//外发的图片尺寸大于32k
                //大图需要保存到本地
                if (checkStorageAvailable()) {
                    File saved = BitmapUtils.saveToFile(image.getBitmap(), ShareConfig.getImageCacheDir());
                    if (saved != null && saved.exists()) {
                        image.setFile(saved);
                    }
                }
            }
        } else if (image.isRes()) {
            // The resource is decoded here only to measure it, and is recycled only after a
            // successful save.
            Bitmap bm = BitmapFactory.decodeResource(ContextUtils.getResources(), image.getResId());
            if (bm.getByteCount() > 32 * 1024) {
                if (checkStorageAvailable()) {
                    File saved = BitmapUtils.saveToFile(bm, ShareConfig.getImageCacheDir());
                    if (saved != null && saved.exists()) {
                        image.setFile(saved);
                        bm.recycle();
                    }
                }
            }
        }
        return image;
    }

    public void copyImageToCacheFileDirIfNeed(ShareParam param) {
        ShareImage image = extractImage(param);
        copyImageToCache(image);
    }

    /**
     * Acts only on an existing file. A file already under the image cache directory but outside
     * the app's private data directory is left alone. Any other file is copied into the image
     * cache directory under its own name, and the image is pointed at the copy.
     */
    private void copyImageToCache(ShareImage image) {
        if (image == null) {
            AppLogger.log("ShareImageHelper.copyImageToCacheFileDirIfNeed() image==null,return");
            return;
        }
        File localFile = image.getFile();
        if (localFile != null && localFile.exists()) {
            if (!checkStorageAvailable()) {
                AppLogger.log("ShareImageHelper.copyImageToCacheFileDirIfNeed() checkImageCachePath() return false");
                return;
            }
            String absolutePath = localFile.getAbsolutePath();
            String cacheFileDir = ContextUtils.getContext().getCacheDir().getParentFile().getAbsolutePath();
            boolean isOk = absolutePath.startsWith(cacheFileDir);
            if (!isOk && absolutePath.startsWith(ShareConfig.getImageCacheDir())) {
                //已经在目录下
                return;
            }
            File savedFile = copyFileToDir(localFile, ShareConfig.getImageCacheDir());
            //载入新的文件
            if (savedFile != null && savedFile.exists()) {
                image.setFile(savedFile);
            }
        } else {
            AppLogger.log("ShareImageHelper.copyImageToCacheFileDirIfNeed() localFile == null || !localFile.exists()");
        }
    }

    /**
     * Returns null when the source is missing, the folder cannot be created or the copy throws;
     * otherwise it returns the destination file, named after the source.
     */
    private File copyFileToDir(File src, String dir) {
        if (src == null || !src.exists()) {
            return null;
        }
        File folder = new File(dir), dest = new File(folder, src
                .getName());
        if (folder.exists() || folder.mkdirs()) {
            try {
                FileUtils.copyFile(src, dest);
            } catch (IOException e) {
                e.printStackTrace();
                dest = null;
            }
            return dest;
        }
        return null;
    }

    /**
     * Keeps the thumbnail within 150x150 without changing its aspect ratio, and allows at most 30
     * * 1024 = 30720 bytes.
     */
    public byte[] toThumbnailBytes(ShareImage image) {
        return toCompressedBytes(image, 30 * 1024, 150, 150, false);
    }

    /**
     * Never returns null: a null image, an undecodable or recycled source, or a null compression
     * result all give an empty array. The recycle call in this method skips a bitmap supplied
     * inside the ShareImage; it only frees bitmaps decoded here.
     */
    public byte[] toCompressedBytes(ShareImage image, int max, int newWidth, int newHeight, boolean isExact) {
        if (image == null)
            return new byte[]{};

        Bitmap source = null;

        boolean mayNeedCompress = true;
        if (image.isNet()) {
            if (listener != null) {
                listener.showMessage(R.string.share_sdk_progress_compress_image);
            }
            source = BitmapUtils.decodeUrl(image.getUrl());

        } else if (image.isLocal()) {
            // Local files go through a sampled decode bounded by 150 by 150 before the scaling
            // below.
            source = BitmapUtils.decodeSampled(image.getFilePath(), 150F, 150F);
        } else if (image.isRes()) {
            source = BitmapFactory.decodeResource(ContextUtils.getResources(), image.getResId());
        } else if (image.isBitmap()) {
            mayNeedCompress = false;
            if (listener != null) {
                listener.showMessage(R.string.share_sdk_progress_compress_image);
            }
            source = image.getBitmap();
        }

        if (source != null && !source.isRecycled()) {

            // Both sides are divided by the same scale, so the aspect ratio is kept; with a scale
            // of 4, a 600x400 source becomes 150x100.
            if (!isExact) { // 不用固定的宽高，只做最大边界的限制
                int sourceWidth = source.getWidth();
                int sourceHeight = source.getHeight();
                double scale = BitmapUtils.calcScale(newWidth, newHeight, sourceWidth, sourceHeight);
                newHeight = (int) (sourceHeight / scale);
                newWidth = (int) (sourceWidth / scale);
            }

            //再使用指定宽高的静态创建方法创建
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);

            // createScaledBitmap can return the source itself when the size is unchanged, so the
            // source is recycled only when a separate bitmap exists. The last argument to
            // compressToSize is false only when the result is the caller's own bitmap, unchanged.
            if (mayNeedCompress && scaledBitmap != source) {//可能需要回收
                source.recycle();
            }
            // 得到压缩的 Bytes
            byte[] bytes = BitmapUtils.compressToSize(scaledBitmap, max, scaledBitmap != source || mayNeedCompress);

            if (bytes == null)
                bytes = new byte[]{};

            return bytes;
        }

        return new byte[]{};
    }

    /*****************************************************
     ** 如果分享的是网络图片，会先下载到本地缓存目录，再执行 runnable
     *
     * @param param 分享的参数
     *
     *****************************************************/
    public void prepareImage(ShareParam param, Runnable runnable) throws ShareException {
        ShareImage image = extractImage(param);
        prepareImageAndRun(image, runnable);
    }

    // 网络图片下载完成后再执行 runnable
    public void prepareImageAndRun(final ShareImage image, final Runnable runnable) throws ShareException {
        // Only network images wait for a download; a null image and every other kind run the task
        // at once. When storage is unavailable, the task is dropped and onStart is called instead.
        if (image != null && image.isNet()) {
            if (!checkStorageAvailable()) {
                if (listener != null) {
                    listener.onStart();
                }
                return;
            }
            // 下载图片
            ShareConfig.getImageDownloader().share(image.getUrl(), ShareConfig.getImageCacheDir(), new ShareHandler.ShareCallback() {
                @Override
                public void onCancel() {
                    // On cancel or failure the task is not run; the listener gets the failure
                    // message and then onStart.
                    if (listener != null) {
                        listener.showMessage(R.string.share_sdk_compress_image_failed);
                        listener.onStart();
                    }
                }

                @Override
                public void onSuccess(String path) {
                    // setFile clears the URL, so the image now reads as local and copyImageToCache
                    // acts on the downloaded file.
                    image.setFile(new File(path));
                    copyImageToCache(image);
                    runnable.run();
                }

                @Override
                public void onFailure(String errMsg) {
                    if (listener != null) {
                        listener.showMessage(R.string.share_sdk_compress_image_failed);
                        listener.onStart();
                    }
                }
            });
        } else {
            // 不是网络图片，直接执行
            runnable.run();
        }
    }

    //检查存储是否可用
    private boolean checkStorageAvailable() {
        // An empty image cache directory shows a toast and stops the caller from writing any file.
        String imageCacheDir = ShareConfig.getImageCacheDir();
        if (TextUtils.isEmpty(imageCacheDir)) {
            ToastUtils.show("存储设备不可用");
            return false;
        }
        return true;
    }

    /**
     * Only four parameter types carry an image; null, ShareParamNone and any other subclass give
     * null.
     */
    private ShareImage extractImage(ShareParam param) {
        ShareImage result = null;
        if (param != null && !(param instanceof ShareParamNone)) {
            if (param instanceof ShareParamImage) {
                result = ((ShareParamImage) param).getImage();
            } else if (param instanceof ShareParamSimple) {
                result = ((ShareParamSimple) param).getImage();
            } else if (param instanceof ShareParamImageData) {
                result = ((ShareParamImageData) param).getImage();
            } else if (param instanceof ShareParamHolder) {
                result = ((ShareParamHolder) param).getImage();
            }
        }
        return result;
    }

}
