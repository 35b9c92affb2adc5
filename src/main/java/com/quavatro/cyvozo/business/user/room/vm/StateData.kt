/*
 * A UI state snapshot: a loading flag, the loaded rooms or null, and an error flag.
 */
package com.quavatro.cyvozo.business.user.room.vm

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.user.room.data.LiveItem

data class StateData(
    val loading: Boolean,
    val data: List<LiveItem>?,
    val error: Boolean
) : ProguardKeep
