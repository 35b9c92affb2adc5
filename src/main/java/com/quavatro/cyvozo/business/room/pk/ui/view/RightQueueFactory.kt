/*
 * Each call builds a new PriorityQueue of charm entries with initial capacity 11 and the highest
 * gear at its head.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import com.quavatro.cyvozo.business.room.pk.model.msg.PkCharmInfo
import java.util.PriorityQueue

internal val rightQueueFactory = {
    PriorityQueue<PkCharmInfo>(11, RightQueueComparator.instance)
}
