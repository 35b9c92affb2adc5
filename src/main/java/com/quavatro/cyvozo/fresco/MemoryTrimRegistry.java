/*
 * Forwards Android memory callbacks to Fresco's trimmable caches. Fresco registers its trimmables
 * here. A trim at moderate level or above, or a low-memory call, trims every registered trimmable,
 * using the foreground or background trim type depending on whether the app's process is showing.
 */
package com.quavatro.cyvozo.fresco;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.Processes;

import java.util.HashSet;
import java.util.Set;

class MemoryTrimRegistry implements ComponentCallbacks2, MemoryTrimmableRegistry {

    private final Set<MemoryTrimmable> trimmables = new HashSet<>();
    /**
     * The set is a plain HashSet, so add, remove and iteration each hold this lock.
     */
    private final Object lock = new Object();

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        synchronized (lock) {
            trimmables.add(trimmable);
        }
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        synchronized (lock) {
            trimmables.remove(trimmable);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Levels below TRIM_MEMORY_MODERATE, such as TRIM_MEMORY_UI_HIDDEN, TRIM_MEMORY_BACKGROUND
        // and the running-state levels, are ignored. Moderate and complete levels trim the same
        // way a low-memory call does.
        if (level < TRIM_MEMORY_MODERATE) {
            return;
        }

        onLowMemory();
    }

    @Override
    public void onLowMemory() {
        final Context context = ContextUtils.getContext();
        MemoryTrimType type;
        if (Processes.isProcessShowing(context, context.getPackageName())) {
            type = MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
        } else {
            type = MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
        }
        // Trimming runs with the lock held, so a register or unregister call from another thread
        // waits until the loop ends.
        synchronized (lock) {
            for (MemoryTrimmable trimmable : trimmables) {
                trimmable.trim(type);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
