/*
 * Compares charm entries for the right-side priority queue and keeps one shared instance in the
 * companion.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import com.quavatro.cyvozo.business.room.pk.model.msg.PkCharmInfo

// Orders by gear, highest first
internal class RightQueueComparator : Comparator<PkCharmInfo> {
    /**
     * For gears 5 and 2 this gives 2 - 5 = -3, so gear 5 comes first.
     */
    override fun compare(o1: PkCharmInfo, o2: PkCharmInfo) = o2.gear - o1.gear

    companion object {
        val instance = RightQueueComparator()
    }
}
