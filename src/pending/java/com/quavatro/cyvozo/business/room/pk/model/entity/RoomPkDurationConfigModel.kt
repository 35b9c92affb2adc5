package com.quavatro.cyvozo.business.room.pk.model.entity

import com.google.gson.a.c
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * 主播 主动发起pk 时间选择的弹窗 选项 pojo
 */

data class RoomPkDurationConfigModel(
        /*最多可以pk几次*/
        @c(a = "max_count")
        var maxCount: Int,
        /*duration 这个时间选项的描述*/
        @c(a = "single_time")
        var dutaion: Int,
        /*本次pk消耗的金币数量*/
        @c(a = "single_gold")
        var gold: Int) : ProguardKeep
