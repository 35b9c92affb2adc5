/*
 * Pairs a Bitmap with a boolean isPre flag. Both fields are public and are set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.graphics.Bitmap;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ChatterBitmapModel implements ProguardKeep {
    public boolean isPre;
    public Bitmap bitmap;

    public ChatterBitmapModel(boolean isPre, Bitmap bitmap) {
        this.isPre = isPre;
        this.bitmap = bitmap;
    }

}
