/*
 * Request body shared by LiveInfoApi and LiveUpdateApi. Its properties carry no @SerializedName,
 * so their snake_case names serve as the JSON keys unchanged.
 */
package com.quavatro.cyvozo.business.audio.repo

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class UpdateLiveInfoParam(
    val id: String? = "",
    val info_type: Int? = 0,
    val update_arr: MutableList<Int> = mutableListOf(),
    val name: String? = "",
    val live_type: String? = "",
    val announcement: String? = "",
    val sub_live_type: String? = "",
    val room_tag: String? = "",
    val bg_id: Int? = 0,
    val live_new_type: Int? = -1,
    val live_game_info: String? = ""
) : ProguardKeep
