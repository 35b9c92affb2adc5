package com.quavatro.cyvozo.mechanism.image;

import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;

/**
 * Urls of images: full urls of image paths and thumbnails scaled by the image service.
 */
public class ImageUrlHelper {

    public static String getImageUrl(String url) {
        return ImageUrlBuilder.resolveUrl(url);
    }

    public static String getThumbUrl(String url, int width, int height) {
        return ImageUrlBuilder.getSizedUrl(url, width, height);
    }
}
