/*
 * Caches one Typeface per asset path in a single shared instance, so repeated lookups return the
 * same object; loadTypeface only forwards to getTypeface.
 */
package com.wellara.chorus.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once; a font the assets lack gives the default
 * typeface.
 */
public final class FontManager {
    private static final FontManager instance = new FontManager();

    private final Map<String, Typeface> typefaces = new HashMap<>();

    private FontManager() {
    }

    public static FontManager getInstance() {
        return instance;
    }

    /**
     * Synchronized because the HashMap is not thread-safe, and so that two threads asking for the
     * same uncached font don't both create it.
     */
    public synchronized Typeface getTypeface(AssetManager assets, String fontFile) {
        Typeface typeface = typefaces.get(fontFile);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(assets, fontFile);
            } catch (RuntimeException e) {
                // The fallback is stored under the font name too, so a font that fails to load is
                // tried once and DEFAULT is returned from then on.
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(fontFile, typeface);
        }
        return typeface;
    }

    public Typeface loadTypeface(AssetManager assets, String fontFile) {
        return getTypeface(assets, fontFile);
    }
}
