/*
 * Holds the minimum and maximum total amount, the minimum and maximum packet count, their notice
 * texts and the two defaults. These are read from JSON through the serialized names and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR must handle the ten fields
 * in the same order.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class AverageAmountConfig(
        @SerializedName("min_money") val min: Int, // 最小总金额
        @SerializedName("max_money") val max: Int, // 最大总金额
        @SerializedName("min_money_txt") val minNotice: String, // 最小总金额提示
        @SerializedName("max_money_txt") val maxNotice: String, // 最大总金额提示
        @SerializedName("min_packet_count") val minNum: Int, // 最小个数
        @SerializedName("max_packet_count") val maxNum: Int, // 最大个数
        @SerializedName("min_packet_count_txt") val minNumNotice: String, // 最小个数提示
        @SerializedName("max_packet_count_txt") val maxNumNotice: String, // 最大个数提示
        @SerializedName("defeat_money") val defaultMoney: String, // 默认总金额
        @SerializedName("defeat_packet_count") val defaultPacketCount: String // 默认红包个数
) : Parcelable, ProguardKeep {
    override fun describeContents(): Int = 0
    /**
     * The field order is int, int, string, string, int, int, then four strings. createFromParcel
     * reads in exactly this order, so swapping two writes, such as min and max, silently swaps
     * those values when the object is unparcelled.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(min)
        dest.writeInt(max)
        dest.writeString(minNotice)
        dest.writeString(maxNotice)
        dest.writeInt(minNum)
        dest.writeInt(maxNum)
        dest.writeString(minNumNotice)
        dest.writeString(maxNumNotice)
        dest.writeString(defaultMoney)
        dest.writeString(defaultPacketCount)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AverageAmountConfig> {
            // The arguments are positional and mirror the order of writeToParcel. The two defaults
            // come back as strings, not numbers, which matches their declared type.
            override fun createFromParcel(source: Parcel): AverageAmountConfig =
                    AverageAmountConfig(source.readInt(), source.readInt(), source.readString(), source.readString(),
                            source.readInt(), source.readInt(), source.readString(), source.readString(), source.readString(), source.readString())

            // Returns an array of nulls of the requested size, for the caller to fill.
            override fun newArray(size: Int): Array<AverageAmountConfig?> = arrayOfNulls(size)
        }
    }
}
