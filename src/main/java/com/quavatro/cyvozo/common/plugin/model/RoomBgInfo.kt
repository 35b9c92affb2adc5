/*
 * Describes a room background entry that Gson fills from JSON, with bg_pic and pre_pic mapped to
 * the two picture fields, and that can be passed between Android components as a Parcelable.
 */
package com.quavatro.cyvozo.common.plugin.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class RoomBgInfo(val id: Int = 0,
                      val name: String?,
                      @SerializedName("bg_pic")
                     val bgPic: String?,
                     val type: Int = 0,
                     val status: Int = 0,
                     @SerializedName("pre_pic")
                     val prePic: String?)
    : Parcelable, ProguardKeep {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the positional constructor arguments in createFromParcel; swapping
     * two Int or two String fields would still compile but silently mix values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(bgPic)
        parcel.writeInt(type)
        parcel.writeInt(status)
        parcel.writeString(prePic)
    }

    companion object CREATOR : Parcelable.Creator<RoomBgInfo> {
        override fun createFromParcel(parcel: Parcel): RoomBgInfo {
            return RoomBgInfo(parcel.readInt(), parcel.readString(), parcel.readString(),
                    parcel.readInt(), parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<RoomBgInfo?> {
            return arrayOfNulls(size)
        }
    }
}
