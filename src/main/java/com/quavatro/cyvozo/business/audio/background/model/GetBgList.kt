/*
 * Response body for one page of room backgrounds: the items, a count field, and a flag marking the
 * last page.
 */
package com.quavatro.cyvozo.business.audio.background.model

import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo

class GetBgList : BaseModel() {
    var count: Int = 0
    var bg: MutableList<RoomBgInfo>? = null
    var last: Boolean = false
}
