package com.quavatro.cyvozo.base.utils.android;

import android.os.SystemClock;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Guards against repeated taps: a click on the same target (view, dialog, holder…) within the interval of the
 * one before counts as fast and is to be ignored. Also checks whether a fragment can still take UI work.
 */
public class ClickUtils {
    public static final long DEFAULT_INTERVAL = 500L;

    private static final Map<Object, Long> LAST_CLICKS = new WeakHashMap<>();
    private static final Object NO_TARGET = new Object();

    protected ClickUtils() {
    }

    /** True when target was clicked less than intervalMs ago; the click time is recorded only when not fast. */
    public static boolean isFastClick(long intervalMs, Object target) {
        Object key = target != null ? target : NO_TARGET;
        long now = SystemClock.elapsedRealtime();
        synchronized (LAST_CLICKS) {
            Long last = LAST_CLICKS.get(key);
            if (last != null && now - last >= 0 && now - last < intervalMs) {
                return true;
            }
            LAST_CLICKS.put(key, now);
            return false;
        }
    }

    public static boolean isFastClick(Object target) {
        return isFastClick(DEFAULT_INTERVAL, target);
    }

    public static boolean isFastDoubleClick(long intervalMs, Object target) {
        return isFastClick(intervalMs, target);
    }

    public static boolean isFastDoubleClick(Object target) {
        return isFastClick(DEFAULT_INTERVAL, target);
    }

    public static boolean isFastDialogClick(Object dialog) {
        return isFastClick(DEFAULT_INTERVAL, dialog);
    }

    public static boolean isNotFastClick(Object target) {
        return !isFastClick(target);
    }

    public static boolean isClickAllowed(Object target) {
        return !isFastClick(target);
    }

    public static boolean isValidClick(Object target) {
        return !isFastClick(target);
    }

    public static boolean canClick(Object target) {
        return !isFastClick(target);
    }

    /** A fragment (androidx, support or framework) that is added, not detached and not being removed. */
    public static boolean isFragmentAlive(Object fragment) {
        if (fragment instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment f = (androidx.fragment.app.Fragment) fragment;
            return f.isAdded() && !f.isDetached() && !f.isRemoving() && f.getActivity() != null
                    && !f.getActivity().isFinishing();
        }
        if (fragment instanceof android.app.Fragment) {
            android.app.Fragment f = (android.app.Fragment) fragment;
            return f.isAdded() && !f.isDetached() && !f.isRemoving() && f.getActivity() != null
                    && !f.getActivity().isFinishing();
        }
        return false;
    }

    public static boolean isFragmentInvalid(Object fragment) {
        return !isFragmentAlive(fragment);
    }
}
