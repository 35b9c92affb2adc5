/*
 * Keeps per-slot lists of backup URLs from the connection config and hands them out in rotation.
 * apply stores the config's slot map in a static cache, held in memory and as a JSON preference,
 * and then notifies SessionHolder. nextUrl reads the slot's list, reloading it from the preference
 * when memory is empty, and picks an entry with one counter shared by all slots. fromJson is the
 * Gson parse used for that reload.
 */
package com.quavatro.cyvozo.conn.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.conn.session.SessionHolder;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BackupUrlSelector {

    private static final BackupUrlCache cache = new BackupUrlCache();

    /**
     * Shared by every slot, so calls for one slot may skip entries when other slots advance the
     * counter too.
     */
    private static final AtomicInteger rotation = new AtomicInteger(0);

    private static final Gson gson = new Gson();

    static void apply(ConnConfig config) {
        Map<Integer, List<String>> slotUrls = config.getSaBackupSlotUrl();
        cache.save(slotUrls);
        SessionHolder.onBackupUrlsChanged();
    }

    public static String nextUrl(int slotIndex) {
        List<String> urls = cache.get(slotIndex);
        if (CollectionUtils.isEmpty(urls)) return "";
        // The counter is incremented before use. With 3 URLs and the counter going from 3 to 4,
        // index 4 % 3 = 1 is returned.
        return urls.get(rotation.incrementAndGet() % urls.size());
    }

    public static <E> E fromJson(String json, Type cls) {
        // Returns null for empty input or on any Gson failure; a failure also logs the text and
        // the target type.
        if (StringUtils.isEmpty(json)) return null;

        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            AppLogger.error(e, "解析json过程中发生异常: json: %s, class: %s", json, cls);
            return null;
        }

    }

    static class BackupUrlCache {

        private PreferenceHelper.PersistedStringSetting prefs;
        private volatile Map<Integer, List<String>> urls;

        BackupUrlCache() {
            prefs = PreferenceHelper.forString("inke.conn.sa.backup.slot_urls", "");
            urls = Collections.emptyMap();
        }

        public void save(Map<Integer, List<String>> urls) {
            // An empty map is ignored, so a config without backup URLs keeps the earlier ones in
            // memory and in preferences.
            if (urls.isEmpty()) return;
            this.urls = urls;
            String json = SafeJsonUtils.toJson(urls);
            // Memory is updated even when serialization yields empty text; only the preference
            // write is skipped.
            if (!TextUtils.isEmpty(json)) {
                prefs.setStoredValue(json);
            }
        }

        public List<String> get(int slot) {
            // The preference is read only while memory is empty. A missing or unparsable value
            // leaves the empty map, and get then returns null, which nextUrl treats as no URLs.
            if (urls.isEmpty()) {
                Map<Integer, List<String>> loaded = fromJson(prefs.getStoredValue(),
                        new TypeToken<Map<Integer, List<String>>>() {
                        }.getType());
                if (loaded != null) urls = loaded;
            }
            return urls.get(slot);
        }
    }
}
