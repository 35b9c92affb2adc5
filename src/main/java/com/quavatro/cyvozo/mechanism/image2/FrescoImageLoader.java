package com.quavatro.cyvozo.mechanism.image2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads images into Fresco views, see {@link ImageLoader}.
 */
public class FrescoImageLoader {

    public static void load(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        ImageLoader.load(view, url, cacheChoice);
    }

    public static void loadAutoPlay(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice,
                                    boolean autoPlay) {
        ImageLoader.loadAutoPlay(view, url, cacheChoice, autoPlay);
    }
}
