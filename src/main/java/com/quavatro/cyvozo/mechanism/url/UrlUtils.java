package com.quavatro.cyvozo.mechanism.url;

import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;

/**
 * Urls of images as the views use them.
 */
public class UrlUtils {

    /**
     * The full url of an image path (relative paths go to the image host).
     */
    public static String getImageUrl(String url) {
        return ImageUrlBuilder.resolveUrl(url);
    }

    /**
     * The view tag that marks which url a view shows; "" for none.
     */
    public static String toTag(String url) {
        return url == null ? "" : url;
    }
}
