package com.quavatro.cyvozo.mechanism.image;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads a url into a view at a size in dp, with a placeholder resource (0 = none).
 */
public class ImageLoader2 {

    public static void loadImage(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        ImageLoader.loadImage(url, view, placeholderRes, widthDp, heightDp);
    }

    public static void display(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        ImageLoader.loadImage(url, view, placeholderRes, widthDp, heightDp);
    }

    public static void displayImage(String url, SimpleDraweeView view, int placeholderRes, int widthDp, int heightDp) {
        ImageLoader.loadImage(url, view, placeholderRes, widthDp, heightDp);
    }
}
