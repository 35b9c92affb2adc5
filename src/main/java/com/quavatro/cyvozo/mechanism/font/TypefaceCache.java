/*
 * Holds one process-wide map from asset path to Typeface, so a font file is read from assets once
 * and later lookups reuse the stored object.
 */
package com.quavatro.cyvozo.mechanism.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    private static volatile TypefaceCache instance;
    private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * Double-checked locking on the volatile field creates the single instance lazily without
     * taking the lock on every call.
     */
    public static TypefaceCache getInstance() {
        if (instance == null) {
            synchronized (TypefaceCache.class) {
                if (instance == null) {
                    instance = new TypefaceCache();
                }
            }
        }

        return instance;
    }

    /**
     * An empty name gives null; the map is checked before assets, so a cached font is returned
     * even when assets is null.
     */
    public Typeface loadTypeface(AssetManager assets, String font) {
        if (TextUtils.isEmpty(font)) return null;

        Typeface tf = typefaces.get(font);
        if (tf != null) return tf;

        if (assets == null) return null;

        tf = Typeface.createFromAsset(assets, font);
        if (tf != null) putTypeface(font, tf);

        return tf;
    }

    public void putTypeface(String font, Typeface typeface) {
        typefaces.put(font, typeface);
    }
}
