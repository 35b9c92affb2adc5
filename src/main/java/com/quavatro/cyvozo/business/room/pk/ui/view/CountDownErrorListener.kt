package com.quavatro.cyvozo.business.room.pk.ui.view

import com.quavatro.cyvozo.logger.AppLogger
import rx.functions.Action1

/**
 * Error end of the PK countdown ticker: the error is only logged, the countdown stops.
 */
internal object CountDownErrorListener : Action1<Throwable> {
    override fun call(t: Throwable?) {
        AppLogger.e("AudioRoomPkNewView countdown error: ${t?.message}")
    }
}
