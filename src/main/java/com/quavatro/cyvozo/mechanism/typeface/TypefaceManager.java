/*
 * Hands out typefaces read from an AssetManager by forwarding each request to the FontManager
 * singleton, keeping no state beyond its single eagerly created instance.
 */
package com.quavatro.cyvozo.mechanism.typeface;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.quavatro.cyvozo.mechanism.font.FontManager;

/**
 * Typefaces from the app's assets, see {@link FontManager}.
 */
public class TypefaceManager {

    private static final TypefaceManager INSTANCE = new TypefaceManager();

    public static TypefaceManager getInstance() {
        return INSTANCE;
    }

    public Typeface getTypeface(AssetManager assets, String font) {
        return FontManager.getInstance().getTypeface(assets, font);
    }
}
