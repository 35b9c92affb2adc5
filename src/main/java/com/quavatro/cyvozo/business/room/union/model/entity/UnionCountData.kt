/*
 * Response model with a nullable data block holding a user count and a room count, both 0 by
 * default and read-only from outside.
 */
package com.quavatro.cyvozo.business.room.union.model.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class UnionCountData : BaseModel() {

    var data: DataInfo? = null
        private set

    class DataInfo : ProguardKeep {
        var user_count: Int = 0
            private set

        var room_count: Int = 0
            private set
    }

}
