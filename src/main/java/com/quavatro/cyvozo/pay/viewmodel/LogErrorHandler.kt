/*
 * Rx error consumer that only logs the message, so failed channel loads in PurseViewModel show
 * nothing to the user.
 */
package com.quavatro.cyvozo.pay.viewmodel

import com.quavatro.cyvozo.logger.AppLogger
import io.reactivex.functions.Consumer

internal object LogErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(e: Throwable) {
        AppLogger.e(e.message)
    }
}
