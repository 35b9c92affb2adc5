/*
 * Holds a commission rate together with the minimum and maximum total amounts. It is deserialised
 * from JSON and made Parcelable through a secondary constructor and a nested creator class.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class CommissionConfig(
        val rate: Int,   //佣金比例
        @SerializedName("min_money")  //总金额最小值
        val minMoney: Long,
        @SerializedName("max_money")   //总金额最大值
        val maxMoney: Int
) : Parcelable, ProguardKeep {
    /**
     * Reads int, long, int in the order writeToParcel writes rate, minMoney and maxMoney. Because
     * minMoney is a Long while maxMoney is an Int, each read must match its field's type or every
     * later read is misaligned.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rate)
        parcel.writeLong(minMoney)
        parcel.writeInt(maxMoney)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = CommissionConfigCreator()
    }

    class CommissionConfigCreator : Parcelable.Creator<CommissionConfig> {
        override fun createFromParcel(parcel: Parcel): CommissionConfig {
            return CommissionConfig(parcel)
        }

        override fun newArray(size: Int): Array<CommissionConfig?> {
            return arrayOfNulls(size)
        }
    }
}
