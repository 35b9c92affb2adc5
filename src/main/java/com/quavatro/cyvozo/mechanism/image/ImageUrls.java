package com.quavatro.cyvozo.mechanism.image;

import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;

/**
 * Urls of images scaled by the image service.
 */
public class ImageUrls {

    public static String getResizedUrl(String url, int width, int height) {
        return ImageUrlBuilder.getSizedUrl(url, width, height);
    }
}
