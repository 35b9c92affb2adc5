/*
 * Response model for a list of rooms, where each entry pairs a live model with in-room and online
 * status flags stored as Ints. Every property has a private setter, so code outside these classes
 * can only read them.
 */
package com.quavatro.cyvozo.business.room.union.model.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.LiveModel

class UnionRoomListData : BaseModel() {

    var data: UnionRoomListInfo? = null
        private set

    class UnionRoomListInfo : ProguardKeep {

        var info: List<InfoBean>? = null
            private set
    }

    class InfoBean : ProguardKeep {
        var live: LiveModel? = null
            private set
        var status: StatusInfo? = null
            private set
    }

    class StatusInfo : ProguardKeep {
        /**
         * Both flags stay 0 unless parsing fills them.
         */
        var is_in_room: Int = 0
            private set
        var is_online: Int = 0
            private set
    }
}
