/*
 * Holds a PK MVP privilege response as an immutable data class: Gson reads the mvp_config array
 * into RoomPkMVPPrivilegePropsModel items, and the status, winner, pked_liveid, pk_id and
 * countdown keys into vals by their @SerializedName keys; equal values give equal instances, and
 * copy() makes altered versions.
 */
package com.quavatro.cyvozo.business.room.pk.model.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class RoomPkMVPPrivilegeInfoModel(
        /**冲刺特权详情列表*/
        @SerializedName("mvp_config")
        val propsList: List<RoomPkMVPPrivilegePropsModel>,
        /**
         * 0，默认状态，无冲刺特权
         * 1，获得冲刺特权，弹出弹框选择特权
         * 2，选择冲刺，退出弹框
         * 3，冲刺结果，最后一次观测pk状态调用
         * */
        @SerializedName("status")
        val status: Int,
        /**pk胜利者主播id*/
        @SerializedName("winner")
        val winner: String,
        /**pk胜利者主播直播间id*/
        @SerializedName("pked_liveid")
        val pkedLiveid: String,
        /**总体pkbattle的id*/
        @SerializedName("pk_id")
        val pkId: String,
        /**选择冲刺特权倒计时秒/如果处于冲刺中，则对应冲刺剩余时间*/
        @SerializedName("countdown")
        val duration: Int
) : ProguardKeep {
}
