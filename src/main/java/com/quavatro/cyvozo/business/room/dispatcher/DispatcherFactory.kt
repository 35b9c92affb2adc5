package com.quavatro.cyvozo.business.room.dispatcher

internal object DispatcherFactory : () -> Dispatcher2 {
    /**
     * Run once by the lazy delegate behind Dispatcher2.instance.
     */
    override fun invoke(): Dispatcher2 {
        return Dispatcher2()
    }
}
