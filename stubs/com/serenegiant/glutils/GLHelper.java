// Stand-in for serenegiant's GLHelper (com.serenegiant.glutils, not served by any registry): GL
// texture helpers. The stand-in makes no GL calls: loadTextureFromPNG decodes the picture to learn
// its size and hands out a new texture id.
package com.serenegiant.glutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.atomic.AtomicInteger;

public final class GLHelper {

    private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger(1);

    private GLHelper() {
    }

    /**
     * Loads the picture at path, or bitmap when given, into a texture. Returns {texture id,
     * width, height}, or null when neither gives a picture.
     */
    public static int[] loadTextureFromPNG(Context context, String path, Bitmap bitmap) {
        int width;
        int height;
        if (bitmap != null && !bitmap.isRecycled()) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        } else {
            return null;
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new int[]{NEXT_TEXTURE.getAndIncrement(), width, height};
    }

    public static void deleteTex(int textureId) {
    }

    static int newTextureId() {
        return NEXT_TEXTURE.getAndIncrement();
    }
}
