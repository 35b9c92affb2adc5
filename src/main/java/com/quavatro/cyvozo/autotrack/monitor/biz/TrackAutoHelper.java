/*
 * Holds page visits that have started but not ended, keyed by the identity of the page object, and
 * hands finished visits and clicks to AutoTrackManager.track. A start must come before the
 * matching end; the end sets the stay time, and that page becomes the refer of the next page
 * started.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open page visits by page object and passes finished visits and clicks to
 * AutoTrackManager.
 */
public class TrackAutoHelper {
    private static final TrackAutoHelper INSTANCE = new TrackAutoHelper();

    private final Map<String, PageModel> openPages = new HashMap<>();
    private String lastEndedPage;

    private TrackAutoHelper() {
    }

    public static TrackAutoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A key for one page object: its class name and identity.
     */
    public String getViewKey(Object page) {
        if (page == null) {
            return null;
        }
        // Identity hash rather than equals/hashCode keeps two instances of one page class apart,
        // e.g. "MainActivity@1b6d3586".
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }

    public synchronized void logAutoBehavorPageStart(Object page) {
        String key = getViewKey(page);
        if (key == null) {
            return;
        }
        PageModel model = new PageModel();
        model.pageId = page.getClass().getName();
        // The page whose visit ended most recently; null until one has ended.
        model.refer = lastEndedPage;
        model.startTime = System.currentTimeMillis();
        // A second start for the same object replaces the open visit and restarts its clock.
        openPages.put(key, model);
    }

    /**
     * The visit started by logAutoBehavorPageStart ends: its stay time is set and it is tracked.
     */
    public void logAutoBehavorPageEnd(Object page) {
        PageModel model;
        synchronized (this) {
            String key = getViewKey(page);
            model = key != null ? openPages.remove(key) : null;
            // An end with no matching start, or after dropPageInfo, is ignored.
            if (model == null) {
                return;
            }
            model.stayTime = System.currentTimeMillis() - model.startTime;
            lastEndedPage = model.pageId;
        }
        // Logging and tracking happen after the lock is released, since track can start an upload
        // through flush.
        AutoTrackLogger.d(model.toString());
        AutoTrackManager.getInstance().track(model);
    }

    /**
     * Removes an open visit without tracking it, so its later end does nothing.
     */
    public synchronized void dropPageInfo(Object page) {
        String key = getViewKey(page);
        if (key != null) {
            openPages.remove(key);
        }
    }

    public void logClick(BehaviorModel model) {
        AutoTrackLogger.d(String.valueOf(model));
        AutoTrackManager.getInstance().track(model);
    }
}
