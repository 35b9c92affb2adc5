package com.quavatro.cyvozo.mechanism.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * The older names of the image loading calls, done by {@link com.quavatro.cyvozo.mechanism.image2.ImageLoader}.
 */
public class ImageLoader {

    public interface OnBitmapLoadedListener extends com.quavatro.cyvozo.mechanism.image2.ImageLoader.BitmapLoadCallback {
    }

    public static void load(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        com.quavatro.cyvozo.mechanism.image2.ImageLoader.load(view, url, cacheChoice);
    }

    public static void loadImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        load(view, url, cacheChoice);
    }

    public static void display(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        load(view, url, cacheChoice);
    }

    public static void displayImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        load(view, url, cacheChoice);
    }

    public static void bindImage(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        load(view, url, cacheChoice);
    }

    /**
     * An (animated) icon, played when loaded.
     */
    public static void bindIcon(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        com.quavatro.cyvozo.mechanism.image2.ImageLoader.loadAnimated(view, url, cacheChoice);
    }

    public static void displayResizedImage(SimpleDraweeView view, String url, int width, int height,
                                           ImageRequest.CacheChoice cacheChoice) {
        com.quavatro.cyvozo.mechanism.image2.ImageLoader.loadResized(view, url, cacheChoice, width, height);
    }

    /**
     * Loads url at width x height pixels with placeholderRes (0 = none) shown meanwhile, or alone when url
     * is empty.
     */
    public static void load(String url, SimpleDraweeView view, int placeholderRes, int width, int height) {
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
        com.quavatro.cyvozo.mechanism.image2.ImageLoader.loadResized(view, url, ImageRequest.CacheChoice.DEFAULT,
                width, height);
    }

    /**
     * Like {@link #load(String, SimpleDraweeView, int, int, int)} with the size in dp.
     */
    public static void loadImage(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        load(url, view, placeholderRes, dpToPx(widthDp), dpToPx(heightDp));
    }

    /**
     * Loads a url into a view at a size in dp, with a placeholder resource (0 = none).
     */
    public static void display(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        ImageLoader.loadImage(url, view, placeholderRes, widthDp, heightDp);
    }

    public static void displayImage(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        ImageLoader.loadImage(url, view, placeholderRes, widthDp, heightDp);
    }

    /**
     * Fetches the bitmap of a url or file path, see
     * {@link com.quavatro.cyvozo.mechanism.image2.ImageLoader#fetchBitmap}.
     */
    public static void loadBitmap(int requestId, String path, int width, int height, OnBitmapLoadedListener listener) {
        String url = path;
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            url = "file://" + path;
        }
        com.quavatro.cyvozo.mechanism.image2.ImageLoader.fetchBitmap(requestId, url, width, height, listener);
    }

    static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
