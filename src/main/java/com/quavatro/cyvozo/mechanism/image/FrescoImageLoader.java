package com.quavatro.cyvozo.mechanism.image;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads images into Fresco views, see {@link com.quavatro.cyvozo.mechanism.image2.ImageLoader}.
 */
public class FrescoImageLoader {

    /**
     * Loads url decoded at about width x height pixels.
     */
    public static void loadImage(SimpleDraweeView view, String url, int width, int height,
                                 ImageRequest.CacheChoice cacheChoice) {
        com.quavatro.cyvozo.mechanism.image2.ImageLoader.loadResized(view, url, cacheChoice, width, height);
    }
}
