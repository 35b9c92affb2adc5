/*
 * Gson-mapped room switch flags, read from the data object under the serialized keys shown; a key
 * missing from the JSON leaves that field at its declared default.
 */
package com.quavatro.cyvozo.mechanism.switchinfo.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.common.plugin.model.BaseModel

class RoomAllSwitchModel : BaseModel() {
    var data: Data? = null

    class Data {
        @SerializedName("kh_button_all_switch")
        var khSwitch: Boolean? = null
        @SerializedName("mac_real_name_switch")
        var realNameSwitch: Boolean? = null
        /**
         * The property name differs from its JSON key, and a missing value stays false instead of
         * null.
         */
        @SerializedName("accompany_play_frame_switch")
        var homeDiscoverSwitch: Boolean? = false
        @SerializedName("red_packet_enable")
        val redPacketEnable: Boolean = false
        @SerializedName("hall_center_enable")
        val hallCenterEnable:Boolean = false
    }
}
