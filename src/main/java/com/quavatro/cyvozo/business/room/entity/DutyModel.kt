/*
 * Duty entry parsed by Gson from "id" and "desc"; @Parcelize generates the Parcelable code so it
 * can be passed between components.
 */
package com.quavatro.cyvozo.business.room.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

@kotlinx.parcelize.Parcelize
data class DutyModel(
        @SerializedName("id") val id: Int,
        @SerializedName("desc") val desc: String
) : Parcelable, ProguardKeep
