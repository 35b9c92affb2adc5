package com.quavatro.cyvozo.business.room.union.model

import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

/**
 * 工会房间列表参数
 */
@UrlBuilder.RequestInfo(host = "App_HOST/api/guild/guild_room_list", builder = InkeDefineUrlBuilder::class)
data class UnionRoomListParam(
    var guild_id: Int = 0,
    var current_liveid: String = ""
) : ParamEntity()
