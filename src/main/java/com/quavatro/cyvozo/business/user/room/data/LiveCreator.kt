/*
 * Describes a live room's creator, read by Gson from the id, nick_name and portrait fields;
 * portrait may be null.
 */
package com.quavatro.cyvozo.business.user.room.data

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class LiveCreator(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("nick_name") val nickName: String = "",
    @SerializedName("portrait") val portraitUrl: String?
) : ProguardKeep
