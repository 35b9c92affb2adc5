/*
 * Keeps a weak reference to the most recently registered activity and a running count of register
 * calls minus unregister calls. Callers pair the two calls for each activity.
 */
package com.quavatro.cyvozo.common.widget.activity

import android.app.Activity

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

object ActivityTracker {

    private var currentActivity: WeakReference<Activity>? = null
    private var activeCount: AtomicInteger = AtomicInteger(0)

    fun getActiveCount(): AtomicInteger {
        return activeCount
    }

    fun register(context: Activity) {
        this.currentActivity = WeakReference(context)
        activeCount.incrementAndGet()
    }

    /**
     * Returns null before any register call, or once the last registered activity has been garbage
     * collected.
     */
    fun getCurrentActivity(): Activity? {
        return this.currentActivity?.get()
    }

    fun unregister(context: Activity) {
        activeCount.decrementAndGet()
    }
}
