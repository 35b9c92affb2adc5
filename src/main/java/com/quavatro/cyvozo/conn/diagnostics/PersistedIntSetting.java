/*
 * An int preference bound to one key, with a default and a validator applied both ways.
 * setStoredValue silently skips values the validator rejects. getStoredValue returns the default
 * when nothing is stored or the stored value is rejected. Writes use SharedPreferences.apply,
 * which updates memory at once and writes to disk later.
 */
package com.quavatro.cyvozo.conn.diagnostics;

import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;

import xin.banana.a.e;

public class PersistedIntSetting {

    /**
     * The preferences are fetched once per instance, when the setting is constructed.
     */
    private final SharedPreferences prefs = PreferenceHelper.prefsProvider.get();
    private final String key;
    private final int defaultValue;
    private final e<Integer> validator;

    public PersistedIntSetting(String key, int defaultValue, e<Integer> validator) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.validator = validator;
    }

    public void setStoredValue(int value) {
        if (!validator.test(value)) return;
        prefs.edit().putInt(key, value).apply();
    }

    public int getStoredValue() {
        int value = prefs.getInt(key, defaultValue);
        if (!validator.test(value)) return defaultValue;
        return value;
    }

}
