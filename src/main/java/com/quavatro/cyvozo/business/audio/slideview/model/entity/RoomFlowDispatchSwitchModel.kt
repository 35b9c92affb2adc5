/*
 * Response model for the switch lookup. countdown starts at zero, but it is nullable and may be
 * set to null.
 */
package com.quavatro.cyvozo.business.audio.slideview.model.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class RoomFlowDispatchSwitchModel : BaseModel(), ProguardKeep {
    // 房间引流模式开关 是否开启
    var is_attract: Boolean = false

    var countdown: Long? = 0L
}
