/*
 * Mutable record of a count plus first and last Long times, each starting at zero.
 */
package com.quavatro.cyvozo.business.imchat.dialog

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class FastChatStatisticsModel(
    var count: Int = 0,
    var firstTime: Long = 0L,
    var lastTime: Long = 0L
) : ProguardKeep
