package com.quavatro.cyvozo.business.audio.repo

import com.galleza.android.network.ApiBaseResult
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo
import com.quavatro.cyvozo.common.plugin.model.RoomTag

/**
 * Description: 房间公告model
 */
data class RoomAnnouncementModel(
        val announcement: String?,
        val title: String?,
        val bg: RoomBgInfo?,
        val room_tag: RoomTag?
) : ApiBaseResult()
