package com.wellara.chorus.ktv.ui.crop.cropimage;

import android.graphics.Bitmap;

/**
 * A picture handed to the cropper.
 */
public class BitmapWrapper {
    public final Bitmap bitmap;

    public BitmapWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
