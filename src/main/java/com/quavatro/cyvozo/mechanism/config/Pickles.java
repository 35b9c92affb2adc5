package com.quavatro.cyvozo.mechanism.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.ContextUtils;

import java.lang.reflect.Type;

/**
 * Objects kept across restarts under a key (as JSON in shared preferences).
 */
public class Pickles {

    private static final DefaultPickle DEFAULT = new DefaultPickle("pickles");

    public static DefaultPickle getDefaultPickle() {
        return DEFAULT;
    }

    /**
     * The result of a {@link DefaultPickle#put}: the value is saved already, apply() only confirms it.
     */
    public interface Editor {
        void apply();
    }

    public static class DefaultPickle {
        private static final Editor SAVED = new Editor() {
            @Override
            public void apply() {
            }
        };

        private final String name;
        private final Gson gson = new Gson();

        DefaultPickle(String name) {
            this.name = name;
        }

        /**
         * Saves value (as JSON) under key; null removes the key.
         */
        public Editor put(String key, Object value) {
            SharedPreferences prefs = prefs();
            if (prefs != null && key != null) {
                if (value == null) {
                    prefs.edit().remove(key).apply();
                } else {
                    prefs.edit().putString(key, gson.toJson(value)).apply();
                }
            }
            return SAVED;
        }

        /**
         * The value saved under key read as type, or null when there is none or it does not read as type.
         */
        public Object get(String key, Type type) {
            SharedPreferences prefs = prefs();
            String json = prefs == null || key == null ? null : prefs.getString(key, null);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                return gson.fromJson(json, type);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /**
         * The value saved under key read as the class of defValue, or defValue.
         */
        public Object get(String key, Object defValue) {
            if (defValue == null) {
                return null;
            }
            Object value = get(key, (Type) defValue.getClass());
            return value == null ? defValue : value;
        }

        public boolean getBoolean(String key, boolean defValue) {
            return (Boolean) get(key, (Object) defValue);
        }

        public void remove(String key) {
            put(key, null);
        }

        private SharedPreferences prefs() {
            Context context = ContextUtils.getAppContext();
            return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }
}
