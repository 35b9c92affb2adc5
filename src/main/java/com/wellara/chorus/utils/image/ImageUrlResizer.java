package com.wellara.chorus.utils.image;

import android.text.TextUtils;

/**
 * Asks the image server for a scaled copy of a picture by adding the wanted size in pixels to its
 * url as the query parameters w and h ("…/a.jpg" → "…/a.jpg?w=150&h=150"). Empty urls and local
 * (non-http) ones are returned as they are.
 */
public final class ImageUrlResizer {
    private ImageUrlResizer() {
    }

    public static String resize(String url, int width, int height) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || width <= 0 || height <= 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "w=" + width + "&h=" + height;
    }

    public static String getResizedUrl(String url, int width, int height) {
        return resize(url, width, height);
    }

    /**
     * Without a size the picture is asked for as it is.
     */
    public static String resizeUrl(String url) {
        return url;
    }
}
