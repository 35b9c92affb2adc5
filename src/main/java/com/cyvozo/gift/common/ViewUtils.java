package com.cyvozo.gift.common;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.logger.AppLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    /**
     * Only used below API 17. It starts at 1, so 0 is never handed out.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateId() {
        // View.generateViewId exists only from API 17. Older devices get ids from this counter,
        // within 1..0x00FFFFFF.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (; ; ) {
                final int result = idCounter.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                } // Roll over to 1, not 0.
                // A failed compareAndSet means another thread took this value, so the loop retries
                // with the new one.
                if (idCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    public static void setVisibilitySafe(View v, int visibility) {
        // Does nothing when v is null or the visibility already matches.
        if (v != null && v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    /**
     * previous must have a ViewGroup parent. next takes its index and layout params.
     */
    public static void replaceView(View previous, View next) {
        final ViewGroup parent = (ViewGroup) previous.getParent();
        int index = parent.indexOfChild(previous);
        try {
            parent.removeView(previous);
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }
        parent.addView(next, index, previous.getLayoutParams());
    }
}
