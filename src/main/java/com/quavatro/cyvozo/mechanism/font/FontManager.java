package com.quavatro.cyvozo.mechanism.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Typefaces from the app's assets, loaded once (see {@link TypefaceCache}).
 */
public class FontManager {

    private static final FontManager INSTANCE = new FontManager();

    public static FontManager getInstance() {
        return INSTANCE;
    }

    /**
     * The font file's typeface, or null (the view's default) when the asset is missing.
     */
    public Typeface getTypeface(AssetManager assets, String font) {
        try {
            return TypefaceCache.getInstance().loadTypeface(assets, font);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Typeface loadTypeface(AssetManager assets, String font) {
        return getTypeface(assets, font);
    }
}
