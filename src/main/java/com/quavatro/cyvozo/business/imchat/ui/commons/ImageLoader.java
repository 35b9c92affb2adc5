package com.quavatro.cyvozo.business.imchat.ui.commons;

import android.widget.ImageView;

/**
 * Loads the picture of an image message into its view: the local file while it exists, else the
 * online url, sized from the message's width and height. cacheKey and msgId identify the message.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String cacheKey, long msgId, String localPath, String onlinePath,
                   int width, int height, int placeholder);
}
