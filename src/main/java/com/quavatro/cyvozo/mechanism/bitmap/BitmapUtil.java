package com.quavatro.cyvozo.mechanism.bitmap;

import android.graphics.Bitmap;

/**
 * Checks on bitmaps.
 */
public class BitmapUtil {

    /**
     * A bitmap that can still be drawn: not null, not recycled and not empty.
     */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }
}
