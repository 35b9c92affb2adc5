/*
 * Holds a single process-wide action callback: setAction replaces it, dispatchAction passes the
 * int type to it if one is set, and ON_DESTROY of an observed lifecycle clears it.
 */
package com.quavatro.cyvozo.mechanism.route

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

object ActionManager : LifecycleObserver {

    private var listener: ((Int) -> Unit)? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        listener = null
    }

    fun dispatchAction(type: Int) {
        listener?.invoke(type)
    }

    fun setAction(action: (Int) -> Unit) {
        listener = action
    }
}
