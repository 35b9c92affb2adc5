package com.wellara.chorus.serviceinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

/**
 * A text kept in the app's preferences under a key, with a built-in text until one is stored.
 */
final class TextStore {
    private static final String PREFS = "chorus_text_store";

    private final String key;
    private final String builtIn;

    private TextStore(String key, String builtIn) {
        this.key = key;
        this.builtIn = builtIn != null ? builtIn : "";
    }

    static TextStore of(String key, String builtIn) {
        return new TextStore(key, builtIn);
    }

    private static SharedPreferences prefs() {
        Context context = ResourceUtils.getAppContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    /**
     * The stored text, or the built-in one.
     */
    String get() {
        SharedPreferences prefs = prefs();
        String stored = prefs != null ? prefs.getString(key, null) : null;
        return stored != null && !stored.isEmpty() ? stored : builtIn;
    }

    void set(String text) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, text).apply();
        }
    }
}
