/*
 * Reads and writes app settings in one private preferences file. Reads go straight to the file.
 * Puts pile up in one shared editor that commit applies and then drops, so a put is not saved
 * until commit runs. When the app context is null, reads return the given default and puts are
 * skipped without notice.
 */
package com.quavatro.cyvozo.mechanism.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.ContextUtils;

/**
 * App settings in shared preferences: put values, then commit them together.
 */
public class SharedPrefHelper {

    private static final SharedPrefHelper INSTANCE = new SharedPrefHelper();
    private static final String PREF_NAME = "shared_pref_helper";

    /**
     * The pending editor that every put shares. It is null when nothing is waiting, and editor()
     * creates it on first use.
     */
    private SharedPreferences.Editor editor;

    public static SharedPrefHelper getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getInt(key, defValue);
    }

    /**
     * Synchronized like commit, so a put cannot land on an editor that commit is clearing.
     */
    public synchronized void putBoolean(String key, boolean value) {
        SharedPreferences.Editor e = editor();
        if (e != null) {
            e.putBoolean(key, value);
        }
    }

    public synchronized void putInt(String key, int value) {
        SharedPreferences.Editor e = editor();
        if (e != null) {
            e.putInt(key, value);
        }
    }

    /**
     * Saves the values put since the last commit.
     */
    public synchronized void commit() {
        if (editor != null) {
            editor.apply();
            // Clearing the editor makes the next put start a fresh batch.
            editor = null;
        }
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            SharedPreferences prefs = prefs();
            editor = prefs == null ? null : prefs.edit();
        }
        return editor;
    }

    private SharedPreferences prefs() {
        Context context = ContextUtils.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
