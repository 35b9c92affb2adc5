/*
 * Keeps a list of recent search strings, newest first, stored as a JSON array under a
 * caller-supplied preference key. addHistory moves the item to the front, runs removeDuplicates
 * and then removeSubstrings, and keeps the first 10 entries.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索历史
 */
public class SearchHistory {
    private final String historyFile = "search.history";

    /**
     * The initial value is replaced by the constructor argument.
     */
    private String historyKey = "acc.search.history";

    public SearchHistory(String key) {
        this.historyKey = key;
    }

    public ArrayList<String> getHistory() {
        ArrayList<String> history = new ArrayList<String>();
        // A missing value gives an empty list, and so does JSON that does not parse, since array
        // stays null.
        String json = PreferenceCache.getInstance().getCachedString(historyKey, false);
        if (json == null)
            return history;

        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (array == null)
            return history;

        for (int i = 0; i < array.length(); i++) {
            try {
                // An element that getString rejects is skipped, and the rest are still read.
                history.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return history;
    }

    /**
     * Empty input is ignored. An existing equal entry is removed first, so re-searching a term
     * moves it to the front.
     */
    public void addHistory(String item) {
        if (StringUtils.isEmpty(item))
            return;

        ArrayList<String> history = getHistory();
        if (history.contains(item))
            history.remove(item);

        history.add(0, item);
        history = removeDuplicates(history);
        history = removeSubstrings(history);
        // Trims from the end, which drops the oldest entries beyond 10.
        while (history.size() > 10) {
            history.remove(10);
        }

        JSONArray array = new JSONArray();
        for (String token : history) {
            array.put(token);
        }

        PreferenceCache.getInstance().putBytes(historyKey, array.toString().getBytes(),
                false);
        PreferenceCache.getInstance().commitEdits();
    }

    /**
     * Drops an entry contained in the last kept entry, which in newest-first order is an older,
     * shorter form. Lists of zero or one entry are returned as they are, and empty strings are
     * skipped.
     */
    public ArrayList<String> removeDuplicates(ArrayList<String> history) {
        // remove similiar ones
        if (history == null || history.size() <= 1)
            return history;

        ArrayList<String> copy = new ArrayList<String>();

        String last = "";
        String lastlast = "";
        // try remove duplicates
        for (int i = 0; i < history.size(); i++) {
            String item = history.get(i);
            if (StringUtils.isEmpty(item))
                continue;

            // The first item is always kept, because the empty last cannot contain a non-empty
            // item. For example, [abc, ab, x] becomes [abc, x], and [a, a] becomes [a].
            if (last.contains(item)) {
                if (lastlast.contains(last)) {
                    // replace
                    lastlast = item;
                } else {
                    copy.add(item);
                    last = item;
                    lastlast = last;
                }
            } else {
                copy.add(item);
                last = item;
                lastlast = last;
            }

        }

        return copy;
    }

    /**
     * Drops an entry that contains the entry just before it, whether or not that one was kept. For
     * example, [ab, abc, x] becomes [ab, x], and [a, ab, abc] becomes [a].
     */
    public ArrayList<String> removeSubstrings(ArrayList<String> history) {
        // skip entries that contain the preceding entry
        if (history == null || history.size() <= 1)
            return history;

        ArrayList<String> copy = new ArrayList<String>();

        String last = "";
        String lastlast = "";
        // try remove duplicates
        for (int i = 0; i < history.size(); i++) {
            String item = history.get(i);
            if (StringUtils.isEmpty(item))
                continue;

            if (StringUtils.isEmpty(last) && StringUtils.isEmpty(lastlast)) {
                copy.add(item);
            } else if (item.contains(lastlast)) {
                lastlast = item;
            } else {
                copy.add(item);
            }

            // Both trackers are updated on every non-empty item, including dropped ones, which is
            // what makes the chained example collapse.
            last = item;
            lastlast = last;
        }

        return copy;
    }
}
