/*
 * Carries an optional list of room tags with optional tips title and subtitle strings.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.RoomTag

data class RoomTagOption (
    val list: List<RoomTag>?,
    val tips_title: String?,
    val tips_subtitle: String?): ProguardKeep
