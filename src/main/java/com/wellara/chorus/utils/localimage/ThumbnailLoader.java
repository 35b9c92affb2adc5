package com.wellara.chorus.utils.localimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files as thumbnails into ImageViews: decoded off the main thread, scaled down
 * to about the asked size and kept in the memory cache. A view shows only the last path asked for
 * it; paths of missing files leave the view as it is.
 */
public class ThumbnailLoader {
    private static final ThumbnailLoader instance = new ThumbnailLoader();

    public final ImageCacheHolder cacheHolder = new ImageCacheHolder();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    public void load(final String path, final int width, final int height, final ImageView view) {
        final String key = path + "@" + width + "x" + height;
        view.setTag(key);
        Bitmap cached = cacheHolder.memoryCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (path == null || !new File(path).isFile()) {
            return;
        }
        executor.execute(() -> {
            final Bitmap bitmap = decode(path, width, height);
            if (bitmap == null) {
                return;
            }
            cacheHolder.memoryCache.put(key, bitmap);
            mainHandler.post(() -> {
                if (key.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
