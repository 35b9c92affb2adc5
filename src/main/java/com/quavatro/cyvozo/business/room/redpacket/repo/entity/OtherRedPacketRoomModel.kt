/*
 * Describes one room entry returned in the list from getRedPacketRoom, made of a live id, an image
 * and a name. All three are strings parcelled in a fixed order.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * Every parameter defaults to an empty string, so Kotlin also generates a no-argument constructor.
 * The image and name properties use their own names as JSON keys, while liveId maps to live_id.
 */
data class OtherRedPacketRoomModel(
        @SerializedName("live_id")
        var liveId: String = "",
        var image: String = "",
        var name: String = ""
) : Parcelable, ProguardKeep {

    /**
     * Reads liveId, image and name in the same order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(liveId)
        parcel.writeString(image)
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = OtherRedPacketRoomModelCreator()
    }

    class OtherRedPacketRoomModelCreator : Parcelable.Creator<OtherRedPacketRoomModel> {
        override fun createFromParcel(parcel: Parcel): OtherRedPacketRoomModel {
            return OtherRedPacketRoomModel(parcel)
        }

        override fun newArray(size: Int): Array<OtherRedPacketRoomModel?> {
            return arrayOfNulls(size)
        }

    }
}
