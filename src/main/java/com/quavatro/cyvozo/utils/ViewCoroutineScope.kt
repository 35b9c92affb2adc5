/*
 * Ties a coroutine scope to a view's attachment. Work in it is cancelled when the view detaches,
 * or at once if the view is already detached when the scope is created.
 */
package com.quavatro.cyvozo.utils

import android.view.View
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Coroutine scope that is cancelled once the view is detached from its window.
 */
class ViewCoroutineScope(
    override val coroutineContext: CoroutineContext,
    private val view: View
) : View.OnAttachStateChangeListener, CoroutineScope {

    init {
        if (view.isAttachedToWindow) {
            view.addOnAttachStateChangeListener(this)
        } else {
            // No listener is registered in this case, so coroutines launched later in this scope
            // start out cancelled.
            coroutineContext.cancel()
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Removes the listener first so the view stops holding this scope; cancellation is final,
        // so a later re-attach does not revive it.
        view.removeOnAttachStateChangeListener(this)
        coroutineContext.cancel()
    }

    override fun onViewAttachedToWindow(v: View) {
    }

}
