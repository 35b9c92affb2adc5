package com.wellara.chorus.utils.localimage;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded thumbnails, keyed by path and size, limited to an eighth of the heap.
 */
public class ImageCacheHolder {
    public final LruCache<String, Bitmap> memoryCache;

    public ImageCacheHolder() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }
}
