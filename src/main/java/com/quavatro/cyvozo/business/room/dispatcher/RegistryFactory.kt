/*
 * Supplies the empty thread-safe map Dispatcher lazily creates as its per-class model registry.
 */
package com.quavatro.cyvozo.business.room.dispatcher

import java.util.concurrent.ConcurrentHashMap

internal object RegistryFactory : () -> ConcurrentHashMap<Class<out IMsgModel>, IMsgModel> {
    override fun invoke(): ConcurrentHashMap<Class<out IMsgModel>, IMsgModel> {
        return ConcurrentHashMap()
    }
}
