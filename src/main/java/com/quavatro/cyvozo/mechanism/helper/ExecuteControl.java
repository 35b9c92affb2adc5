/*
 * Bundles an action with a key, a maximum run count and a LifeSpan that decides how long the run
 * count for that key is kept. ProcessLifeCycle counts runs in an in-memory map that empties when
 * the process ends. SameAppVersion counts in a preferences file under a key tagged with the app
 * version, so counts start again from 0 after a version change. Forever counts in its own
 * preferences file under the plain key. canExecute only compares the stored count with maxTimes,
 * and incExecuteTimes adds one; neither method runs the action.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.base.utils.codec.StringEncoder;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 作用域控制，区分不同的生命周期，方便做精确控制。
 */
public class ExecuteControl {
    //执行的Action
    public Runnable action;
    //生命周期 = 作用域
    public LifeSpan span;

    //最大执行次数.(target lifeSpan)
    public int maxTimes;

    //用来区分不同的execute
    public String key;

    @Override
    public String toString() {
        return "ExecuteControl{" +
                "action=" + action +
                ", maxTimes=" + maxTimes +
                ", key='" + key + '\'' +
                ", span=" + span +
                '}';
    }

    /**
     * The constants are built when the enum class initializes, and the two preference-backed ones
     * fetch the app context at that moment, so AppUtils must already have a context before
     * LifeSpan is first used.
     */
    public enum LifeSpan {
        /**
         * 进程生命周期内有效。
         */
        ProcessLifeCycle {
            // Maps each key to its run count; a key that is absent counts as 0, and every access
            // is synchronized on this constant.
            private final Map<String, Integer> executeFlags = new HashMap<String, Integer>();

            @Override
            synchronized boolean canExecute(String key, int maxTimes) {
                // Example: a count of 2 with maxTimes 3 returns true, and after one increment the
                // count is 3, so it returns false; a maxTimes of 0 or less always returns false.
                return getExecuteTimes(key) < maxTimes;
            }

            @Override
            synchronized void incExecuteTimes(String key) {
                executeFlags.put(key, getExecuteTimes(key) + 1);
            }

            @Override
            synchronized int getExecuteTimes(String key) {
                return executeFlags.containsKey(key) ? executeFlags.get(key) : 0;
            }
        },

        /**
         * 当前应用版本内
         */
        SameAppVersion {
            private final SharedPreferences prefs = AppUtils.getAppContext()
                    .getSharedPreferences("ExecuteControl.LifeSpan.AppVersion", Context.MODE_PRIVATE);

            boolean canExecute(String key, int maxTimes) {
                int times = getExecuteTimes(key);
                return times < maxTimes;
            }

            void incExecuteTimes(String key) {
                // Reads the current count, then stores that value plus one under the transformed
                // key; apply updates the in-memory copy at once and writes the file in the
                // background.
                prefs.edit().putInt(transKey(key), getExecuteTimes(key) + 1).apply();
            }

            int getExecuteTimes(String key) {
                return prefs.getInt(transKey(key), 0);
            }

            String transKey(String key) {
                // Example: key "guide" is stored as the encoding of "guide-" followed by the
                // current app version, so a new version finds no entry and reads 0.
                return StringEncoder.encode(key + "-" + ConfigManager.getAppVersion());
            }
        },

        /**
         * 所有的版本一直有效
         */
        Forever {
            private final SharedPreferences prefs = AppUtils.getAppContext()
                    .getSharedPreferences("ExecuteControl.LifeSpan.Forever", Context.MODE_PRIVATE);

            boolean canExecute(String key, int maxTimes) {
                // As in SameAppVersion, getExecuteTimes here takes the plain key and encodes it
                // through transKey itself.
                return getExecuteTimes(key) < maxTimes;
            }

            void incExecuteTimes(String key) {
                prefs.edit().putInt(transKey(key), getExecuteTimes(key) + 1).apply();
            }

            int getExecuteTimes(String key) {
                return prefs.getInt(transKey(key), 0);
            }

            String transKey(String key) {
                // No version is added, so counts survive upgrades; the file also differs from
                // SameAppVersion's, so the same key is counted separately in each.
                return StringEncoder.encode(key);
            }
        };

        /**
         * The abstract methods are package-private, so only classes in this package can check or
         * record runs.
         */
        abstract boolean canExecute(String key, int maxTimes);

        abstract void incExecuteTimes(String key);

        abstract int getExecuteTimes(String key);
    }
}
