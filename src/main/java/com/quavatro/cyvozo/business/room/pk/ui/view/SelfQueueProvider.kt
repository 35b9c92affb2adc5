/*
 * Supplies queues of charm info entries. Each call returns a new, empty ConcurrentLinkedQueue, so
 * callers never share one.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import com.quavatro.cyvozo.business.room.pk.model.msg.PkCharmInfo
import java.util.concurrent.ConcurrentLinkedQueue

internal object SelfQueueProvider : (() -> ConcurrentLinkedQueue<PkCharmInfo>) {
    override fun invoke() = ConcurrentLinkedQueue<PkCharmInfo>()
}
