/*
 * Holds the nested AtomParamsManager singleton. It builds the shared request parameters from
 * UserManager, the package info, Build and NetworkConfig into an unmodifiable map and caches that
 * map in a volatile field. Readers call getAtomParams(), which builds the map on first use. After
 * the user or the network type changes, refresh() must be called, or the old values keep being
 * returned.
 */
package com.wellara.chorus.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.wellara.chorus.user.UserManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide services of the chorus app.
 */
public final class AppServices {
    private AppServices() {
    }

    /**
     * The common ("atom") parameters every request to the app's servers carries: user id and
     * session, client version, device and network. refresh() rebuilds them, e.g. after a login.
     */
    public static final class AtomParamsManager {
        private static final AtomParamsManager instance = new AtomParamsManager();

        /**
         * refresh() replaces this map whole and never changes it in place, so readers without the
         * lock see either the old map or the new one.
         */
        private volatile Map<String, String> params;

        private AtomParamsManager() {
        }

        public static AtomParamsManager getInstance() {
            return instance;
        }

        public synchronized void refresh() {
            Map<String, String> map = new HashMap<>();
            UserManager user = UserManager.getInstance();
            map.put("uid", String.valueOf(user.getUid()));
            map.put("sid", user.getSession() != null ? user.getSession() : "");
            map.put("cv", clientVersion());
            map.put("ua", Build.MANUFACTURER + Build.MODEL);
            map.put("osversion", "android_" + Build.VERSION.SDK_INT);
            map.put("conn", String.valueOf(NetworkConfig.networkType));
            map.put("proto", "1");
            params = Collections.unmodifiableMap(map);
        }

        /**
         * Built on first use; refreshed only by refresh().
         */
        public Map<String, String> getAtomParams() {
            // This check is unsynchronized, so two threads may both call refresh(); since
            // refresh() is synchronized, the second caller only rebuilds the map once more.
            if (params == null) {
                refresh();
            }
            return params;
        }

        public Map<String, String> getAtomParamsMap() {
            return getAtomParams();
        }

        private static String clientVersion() {
            Context context = ResourceUtils.getAppContext();
            if (context == null) {
                return "";
            }
            // Any failure, including a missing package entry, yields an empty version instead of
            // an exception.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.versionName != null ? info.versionName : "";
            } catch (Exception e) {
                return "";
            }
        }
    }
}
