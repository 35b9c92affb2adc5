package com.quavatro.cyvozo.mechanism.image2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads images into Fresco views (urls, file:// paths, res:// resources), optionally resized, animated or
 * with a placeholder, and fetches decoded bitmaps.
 */
public class ImageLoader {

    /**
     * Receives a fetched bitmap (a copy the caller owns), or null when it could not be loaded.
     */
    public interface BitmapLoadCallback {
        void onBitmapLoaded(int requestId, Bitmap bitmap);
    }

    public interface OnBitmapLoaded extends BitmapLoadCallback {
    }

    public static void load(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        show(view, url, cacheChoice, 0, 0, false, null);
    }

    /**
     * Decodes the image at about width x height pixels.
     */
    public static void loadResized(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                   int width, int height) {
        show(view, url, cacheChoice, width, height, false, null);
    }

    /**
     * Shows a drawable resource; autoPlay starts it when it is animated (gif, webp).
     */
    public static void loadResource(SimpleDraweeView view, int resId, boolean autoPlay) {
        if (view == null) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(resId)).build();
        setController(view, request, autoPlay, null);
    }

    /**
     * Loads an animated image and plays it.
     */
    public static void loadAnimated(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        show(view, url, cacheChoice, 0, 0, true, null);
    }

    public static void loadAutoPlay(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                    boolean autoPlay) {
        show(view, url, cacheChoice, 0, 0, autoPlay, null);
    }

    /**
     * Shows placeholderRes until the image is there (and instead of it when url is empty).
     */
    public static void loadPlaceholder(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                       int placeholderRes) {
        if (view == null) {
            return;
        }
        if (placeholderRes != 0) {
            view.getHierarchy().setPlaceholderImage(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            view.setController(null);
            return;
        }
        show(view, url, cacheChoice, 0, 0, false, null);
    }

    /**
     * Loads the url anew, past the memory and disk caches (for an image that changed under the same url).
     */
    public static void loadForced(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        if (!TextUtils.isEmpty(url)) {
            Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
        }
        show(view, url, cacheChoice, 0, 0, false, null);
    }

    public static void loadWithListener(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                        ControllerListener<ImageInfo> listener) {
        show(view, url, cacheChoice, 0, 0, false, listener);
    }

    /**
     * Fetches the decoded bitmap of url (resized when width and height are above 0) and hands a copy to the
     * callback on the main thread, with requestId; null when the url is empty or loading failed.
     */
    public static void fetchBitmap(final int requestId, String url, int width, int height,
                                   final BitmapLoadCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            callback.onBitmapLoaded(requestId, null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline recycles its bitmap after this call, so the callback gets a copy.
                Bitmap copy = bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                callback.onBitmapLoaded(requestId, copy);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onBitmapLoaded(requestId, null);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Copies src to dest (creating dest's folder); false when that failed.
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void show(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                             int width, int height, boolean autoPlay, ControllerListener<ImageInfo> listener) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setController(null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (cacheChoice != null) {
            builder.setCacheChoice(cacheChoice);
        }
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        setController(view, builder.build(), autoPlay, listener);
    }

    private static void setController(SimpleDraweeView view, ImageRequest request, boolean autoPlay,
                                      ControllerListener<ImageInfo> listener) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(autoPlay)
                .setControllerListener(listener)
                .build();
        view.setController(controller);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
