/*
 * Holds the server's limits for random red packets: bounds on money and on packet count, each with
 * its notice text, plus a default money value and a default packet count, both kept as strings.
 * Gson fills it from JSON by the serialized names. Parcelable lets it travel inside other parcels,
 * such as the red packet config model.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 *
 * @description : 随机红包限额配置
 *
 */
data class RandomAmountConfig(
        @SerializedName("min_money")
        val min: Int,
        @SerializedName("max_money")
        val max: Int,
        @SerializedName("min_money_txt")
        val minNotice: String,
        @SerializedName("max_money_txt")
        val maxNotice: String,
        @SerializedName("min_packet_count")
        val minNum: Int,
        @SerializedName("max_packet_count")
        val maxNum: Int,
        @SerializedName("min_packet_count_txt")
        val minNumNotice: String,
        @SerializedName("max_packet_count_txt")
        val maxNumNotice: String,
        //固定默认金额
        @SerializedName("defeat_money")
        val defaultMoney: String,
        //固定默认红包个数
        @SerializedName("defeat_packet_count")
        val defaultPacketCount: String
) : Parcelable, ProguardKeep {
    /**
     * Reads values in exactly the order writeToParcel writes them: two ints, two strings, two
     * ints, then four strings. Reordering either side shifts every later value. Each string is
     * asserted non-null, so a null read from the parcel throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    /**
     * Writes no type marker or length, so an enclosing parcelable can call this inline and later
     * read it back with createFromParcel at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(min)
        parcel.writeInt(max)
        parcel.writeString(minNotice)
        parcel.writeString(maxNotice)
        parcel.writeInt(minNum)
        parcel.writeInt(maxNum)
        parcel.writeString(minNumNotice)
        parcel.writeString(maxNumNotice)
        parcel.writeString(defaultMoney)
        parcel.writeString(defaultPacketCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR is the static field Android looks up to rebuild this class from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<RandomAmountConfig> {
        override fun createFromParcel(parcel: Parcel): RandomAmountConfig {
            return RandomAmountConfig(parcel)
        }

        /**
         * Returns an array of the given size whose slots all start as null.
         */
        override fun newArray(size: Int): Array<RandomAmountConfig?> {
            return arrayOfNulls(size)
        }
    }
}
