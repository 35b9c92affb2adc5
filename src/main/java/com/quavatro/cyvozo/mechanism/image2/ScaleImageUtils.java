package com.quavatro.cyvozo.mechanism.image2;

/**
 * Urls of pictures scaled by the image service.
 */
public class ScaleImageUtils {

    public static String getThumbnailUrl(String url, int width, int height) {
        return ImageUrlBuilder.getSizedUrl(url, width, height);
    }
}
