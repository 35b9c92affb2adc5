package com.quavatro.cyvozo.business.room.dispatcher

internal object DispatcherFactory : () -> Dispatcher {
    /**
     * Run once by the lazy delegate behind Dispatcher.instance.
     */
    override fun invoke(): Dispatcher {
        return Dispatcher()
    }
}
