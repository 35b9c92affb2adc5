package com.quavatro.cyvozo.business.room.pk.model.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 主播 主动发起pk 时间选择的弹窗 选项 pojo
 */

data class RoomPkDurationConfigModel(
        /*最多可以pk几次*/
        @SerializedName("max_count")
        var maxCount: Int,
        /*duration 这个时间选项的描述*/
        @SerializedName("single_time")
        var dutaion: Int,
        /*本次pk消耗的金币数量*/
        @SerializedName("single_gold")
        var gold: Int) : ProguardKeep
