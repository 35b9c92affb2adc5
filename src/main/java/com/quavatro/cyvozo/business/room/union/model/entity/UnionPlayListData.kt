/*
 * Response model for a paged list of users: data carries the entries, a total size, an offset
 * string and a has_more flag kept as an Int. Each entry joins a user, its room and online status,
 * a skill card and display fields such as fans and live name.
 */
package com.quavatro.cyvozo.business.room.union.model.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.SkillCardInfo
import com.quavatro.cyvozo.common.plugin.model.UserModel

class UnionPlayListData: BaseModel() {
    var data: UnionPlayListInfo? = null

    class UnionPlayListInfo: ProguardKeep {
        var info: List<InfoBean>? = null
        var all_size: Int = 0
        var offset: String = ""
        var has_more: Int = 0
    }
    class InfoBean: ProguardKeep {
        var user: UserModel? = null
        var status: StatusInfo? = null
        var card: SkillCardInfo?= null
        var relation: String = ""
        var current_liveid = ""
        var has_reply = false
        var fans_num = 0
        var live_name = ""
        /**
         * Client-side flag that the server does not set; when true, UnionPlayAdapter gives this
         * entry the footer view type instead of a user row.
         */
        var isFoot: Boolean = false
        var isSelected: Boolean = false
    }

    class StatusInfo: ProguardKeep {
        /**
         * Nullable with a default of 0, so readers must handle both null and 0.
         */
        var is_in_room: Int? = 0
        var is_online: Int? = 0
    }
}
