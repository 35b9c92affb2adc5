/*
 * Gives typed handles on single keys of the app's private shared preferences file. A factory
 * fetches the SharedPreferences once through the preferences supplier and binds it with a key and
 * a default; each get then reads the current stored value and each set writes it with apply().
 * Many factory names lead to the same four handle kinds, which share key, presence check and
 * removal through one base class.
 */
package com.quavatro.cyvozo.base.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;

/**
 * Typed settings stored in the app's shared preferences. Each preference object names one key with a default
 * and reads / writes it on every call. The factories go by several names (booleanPreference, getBoolean,
 * ofBoolean, getSwitch…); they all return the same kinds of objects.
 */
public final class PreferenceHelper {
    /**
     * File name passed to getSharedPreferences; every handle made by the factories reads and
     * writes this one file.
     */
    public static final String PREFS_NAME = "inke_preferences";

    /** The shared preferences file of the app. */
    public static final Supplier<SharedPreferences> preferences = new Supplier<SharedPreferences>() {
        @Override
        public SharedPreferences get() {
            return ContextUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    };

    /**
     * The same supplier object under a second name.
     */
    public static final Supplier<SharedPreferences> prefsProvider = preferences;

    private PreferenceHelper() {
    }

    // ---- boolean
    public static BooleanPreference booleanPreference(String key, boolean defaultValue) {
        // The handle keeps this SharedPreferences for its whole life rather than looking it up on
        // each read.
        return new BooleanPreference(preferences.get(), key, defaultValue);
    }

    public static BooleanPreference booleanPref(String key, boolean defaultValue) {
        return booleanPreference(key, defaultValue);
    }

    public static BooleanPreference forBoolean(String key, boolean defaultValue) {
        return booleanPreference(key, defaultValue);
    }

    public static BooleanPreference getBoolean(String key, boolean defaultValue) {
        return booleanPreference(key, defaultValue);
    }

    public static BooleanPreference getBooleanPref(String key, boolean defaultValue) {
        return booleanPreference(key, defaultValue);
    }

    public static BooleanPreference getBooleanPreference(String key, boolean defaultValue) {
        return booleanPreference(key, defaultValue);
    }

    public static BooleanPreference ofBoolean(String key, boolean defaultValue) {
        return booleanPreference(key, defaultValue);
    }

    public static BooleanPreference getSwitch(String key, boolean defaultValue) {
        return booleanPreference(key, defaultValue);
    }

    // ---- int
    public static IntPreference intPreference(String key, int defaultValue) {
        return new IntPreference(preferences.get(), key, defaultValue);
    }

    public static IntPreference intPref(String key, int defaultValue) {
        return intPreference(key, defaultValue);
    }

    public static IntPreference getInt(String key, int defaultValue) {
        return intPreference(key, defaultValue);
    }

    public static IntPreference getIntPreference(String key, int defaultValue) {
        return intPreference(key, defaultValue);
    }

    public static IntPreference ofInt(String key, int defaultValue) {
        return intPreference(key, defaultValue);
    }

    public static IntPreference of(String key, int defaultValue) {
        return intPreference(key, defaultValue);
    }

    // ---- long
    public static LongPreference longPreference(String key, long defaultValue) {
        return new LongPreference(preferences.get(), key, defaultValue);
    }

    // ---- String
    public static PersistedStringSetting forString(String key, String defaultValue) {
        return new PersistedStringSetting(preferences.get(), key, defaultValue);
    }

    public static PersistedStringSetting stringPref(String key, String defaultValue) {
        return forString(key, defaultValue);
    }

    public static PersistedStringSetting get(String key, String defaultValue) {
        return forString(key, defaultValue);
    }

    /** An on/off setting. */
    public interface Switch {
        boolean isOn();

        void setOn(boolean on);
    }

    /** An on/off setting. */
    public interface SwitchSetting extends Switch {
    }

    /**
     * Holds what the typed handles share; a key must be used with one type only, because
     * SharedPreferences throws ClassCastException when a getter meets a value of another type.
     */
    private abstract static class Preference {
        protected final SharedPreferences prefs;
        protected final String key;

        Preference(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Tells an explicit stored value from the default: after set(false) on a key whose default
         * is false, isSet() is true while get() returns the same false.
         */
        public boolean isSet() {
            return prefs.contains(key);
        }

        /**
         * Removing the key makes get() return the default again; apply() updates memory at once
         * and writes the file in the background.
         */
        public void delete() {
            prefs.edit().remove(key).apply();
        }
    }

    public static class BooleanPreference extends Preference implements SwitchSetting {
        private final boolean defaultValue;

        public BooleanPreference(SharedPreferences prefs, String key, boolean defaultValue) {
            super(prefs, key);
            this.defaultValue = defaultValue;
        }

        /**
         * Example: booleanPreference("k", true).get() is true while k is absent, false after
         * set(false), and true again after delete().
         */
        public boolean get() {
            return prefs.getBoolean(key, defaultValue);
        }

        public void set(boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        /**
         * getValue and setValue mirror get and set.
         */
        public boolean getValue() {
            return get();
        }

        public void setValue(boolean value) {
            set(value);
        }

        /**
         * The Switch view of this handle: isOn and setOn are get and set.
         */
        @Override
        public boolean isOn() {
            return get();
        }

        @Override
        public void setOn(boolean on) {
            set(on);
        }
    }

    public static class IntPreference extends Preference {
        private final int defaultValue;

        public IntPreference(SharedPreferences prefs, String key, int defaultValue) {
            super(prefs, key);
            this.defaultValue = defaultValue;
        }

        public int get() {
            return prefs.getInt(key, defaultValue);
        }

        public void set(int value) {
            prefs.edit().putInt(key, value).apply();
        }

        public int getValue() {
            return get();
        }

        public void setValue(int value) {
            set(value);
        }
    }

    public static class LongPreference extends Preference {
        private final long defaultValue;

        public LongPreference(SharedPreferences prefs, String key, long defaultValue) {
            super(prefs, key);
            this.defaultValue = defaultValue;
        }

        /**
         * Reading a key stored through IntPreference with this getter throws, even though both
         * hold whole numbers.
         */
        public long get() {
            return prefs.getLong(key, defaultValue);
        }

        public void set(long value) {
            prefs.edit().putLong(key, value).apply();
        }

        public long getValue() {
            return get();
        }

        public void setValue(long value) {
            set(value);
        }
    }

    public static class PersistedStringSetting extends Preference {
        private final String defaultValue;

        public PersistedStringSetting(SharedPreferences prefs, String key, String defaultValue) {
            super(prefs, key);
            this.defaultValue = defaultValue;
        }

        /**
         * The default may be null, so callers can get null back.
         */
        public String get() {
            return prefs.getString(key, defaultValue);
        }

        public void set(String value) {
            // Android treats putString with a null value like remove, so set(null) makes get()
            // return the default.
            prefs.edit().putString(key, value).apply();
        }

        /**
         * getStoredValue and getString are other names for get, as setStoredValue and setString
         * are for set.
         */
        public String getStoredValue() {
            return get();
        }

        public void setStoredValue(String value) {
            set(value);
        }

        public String getString() {
            return get();
        }

        public void setString(String value) {
            set(value);
        }
    }
}
