package com.wellara.chorus.utils.image;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

/**
 * Shows a local image file (absolute path) in a view.
 */
public final class LocalImageLoader {
    private LocalImageLoader() {
    }

    public static void load(SimpleDraweeView view, String path, ImageRequest.CacheChoice cacheChoice) {
        // A null or empty path leaves the view untouched.
        if (path == null || path.isEmpty()) {
            return;
        }
        ImageLoader.load(view, path.startsWith("/") ? "file://" + path : path, cacheChoice);
    }
}
