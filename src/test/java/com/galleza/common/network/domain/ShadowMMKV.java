/*
 * Replaces MMKV's native-backed methods with Java code when a test lists this shadow and
 * instruments com.tencent.mmkv. initialize only returns a path under the app's files directory.
 * defaultMMKV builds an MMKV through its long-handle constructor by reflection. The encode and
 * decode pairs for String, int and boolean all go through one static map. Because the handle is
 * never read, every MMKV instance sees the same values until the resetter clears them.
 */
package com.galleza.common.network.domain;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Test shadow of MMKV (its native library does not load under Robolectric): one in-memory store
 * behind the native calls, so MMKV's own get/put/decode/encode methods work. Use with
 * {@code @Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")}.
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    /**
     * Keyed by key alone, so a String, an int and a boolean stored under one key replace each
     * other, and a decode of the wrong type returns its default.
     */
    private static final Map<String, Object> VALUES = new HashMap<>();

    /**
     * Robolectric calls resetters of active shadows between tests, so stored values do not leak
     * into the next test.
     */
    @Resetter
    public static void reset() {
        VALUES.clear();
    }

    @Implementation
    protected static String initialize(Context context) {
        // Nothing is created on disk; only the path is returned.
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    protected static String initialize(Context context, MMKVLogLevel logLevel) {
        // The log level is ignored.
        return initialize(context);
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        // The constructor is reached by reflection; the handle value 1 is never read by the
        // methods here.
        return ReflectionHelpers.callConstructor(MMKV.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        // A null value removes the key, so a later decodeString returns the caller's default
        // instead of null.
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
        return true;
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        Object value = VALUES.get(key);
        // instanceof also covers a missing key, where get gives null, and a key holding another
        // type; both fall back to the default.
        return value instanceof String ? (String) value : defaultValue;
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        VALUES.put(key, value);
        return true;
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        Object value = VALUES.get(key);
        // For example, after encodeBool("k", true), decodeInt("k", 7) finds a Boolean and returns
        // 7.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        VALUES.put(key, value);
        return true;
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        Object value = VALUES.get(key);
        // For example, after encodeInt("k", 3), decodeBool("k", false) finds an Integer and
        // returns false.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
