/*
 * Wraps ImageLoader for SimpleDraweeView. The three-argument forms set the placeholder here and go
 * through load, while every sized form passes url, placeholder and size straight to
 * ImageLoader.loadImage; loadImage and loadImageWithSize are further names for these.
 */
package com.wellara.chorus.utils.image;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

/**
 * Loads image urls into views with a placeholder resource (0 = none); sizes are in dp.
 */
public final class ChorusImageLoader {
    private ChorusImageLoader() {
    }

    /**
     * Full-size load; an empty url leaves only the placeholder.
     */
    public static void load(String url, SimpleDraweeView view, int placeholderRes) {
        if (view == null) {
            return;
        }
        // With 0, the view keeps the placeholder it already has.
        if (placeholderRes != 0) {
            view.getHierarchy().setPlaceholderImage(placeholderRes);
        }
        if (url == null || url.isEmpty()) {
            // Removing the controller drops any request for an earlier url, so that picture does
            // not load into the view.
            view.setController(null);
            return;
        }
        // No size is given, so the picture is decoded at full size with the default cache.
        ImageLoader.load(view, url, ImageRequest.CacheChoice.DEFAULT);
    }

    /**
     * Null views and empty urls are not checked here; they are passed on to ImageLoader.loadImage
     * as they are.
     */
    public static void load(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        ImageLoader.loadImage(url, view, placeholderRes, widthDp, heightDp);
    }

    public static void loadImage(String url, SimpleDraweeView view, int placeholderRes) {
        load(url, view, placeholderRes);
    }

    public static void loadImage(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        ImageLoader.loadImage(url, view, placeholderRes, widthDp, heightDp);
    }

    public static void loadImageWithSize(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        ImageLoader.loadImage(url, view, placeholderRes, widthDp, heightDp);
    }
}
