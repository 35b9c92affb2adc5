/*
 * Carries a slot index, a card id and a delete flag together.
 */
package com.galleza.honor.model

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class HonorCardEditEvent(
    val index: Int, val cardId: Int, val del: Boolean
) : ProguardKeep
