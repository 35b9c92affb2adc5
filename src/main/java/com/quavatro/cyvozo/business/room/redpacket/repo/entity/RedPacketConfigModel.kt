/*
 * Groups the full red packet configuration: random and average amount limits, the duration list, a
 * description, commission entries and their texts. When parcelled, the two nested configs are
 * written inline, then a counted duration list, then a commission list prefixed with a presence
 * flag. The parcel constructor must read that same sequence back.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 *
 * @description : 红包配置数据
 */
data class RedPacketConfigModel(
        //随机红包
        @SerializedName("random_red_packet")
        val randomConfig: RandomAmountConfig,

        //平均红包
        @SerializedName("average_red_packet")
        val averageConfig: AverageAmountConfig,

        @SerializedName("duration")
        //红包时长列表
        val durations: List<Int>,

        //红包说明
        @SerializedName("desc")
        val description: String?,

        //分成配置
        @SerializedName("commission_config")
        val commissionConfig: List<CommissionConfig>?,

        @SerializedName("commission_txt")
        val commissionTxt: String?,

        @SerializedName("commission_tip")
        val commissionTip: String
) : Parcelable , ProguardKeep{
    /**
     * The nested configs are rebuilt through their creators with no null marker, which matches
     * writeToParcel calling their writeToParcel directly.
     */
    constructor(parcel: Parcel) : this(
            RandomAmountConfig.CREATOR.createFromParcel(parcel),
            AverageAmountConfig.CREATOR.createFromParcel(parcel),
            mutableListOf<Int>().apply {
                // The count comes first, then that many ints. For example, durations [60, 300] are
                // stored as 2, 60, 300.
                repeat(parcel.readInt()) {
                    add(parcel.readInt())
                }
            },
            parcel.readString(),
            if (parcel.readInt() != 0) {
                // Flag 1 means a count and that many items follow. Flag 0 restores null, which
                // keeps a null list distinct from an empty one.
                mutableListOf<CommissionConfig>().apply {
                    repeat(parcel.readInt()) {
                        // Each item is read with this class's class loader, pairing with
                        // writeParcelable below.
                        add(parcel.readParcelable(RedPacketConfigModel::class.java.classLoader) as CommissionConfig)
                    }
                }
            } else null,
            parcel.readString(),
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        randomConfig.writeToParcel(parcel, 0)
        averageConfig.writeToParcel(parcel, 0)
        parcel.writeInt(durations.size)
        durations.forEach { parcel.writeInt(it) }
        parcel.writeString(description)
        // For example, two entries write 1, 2, then each parcelable, while a null list writes only
        // 0.
        if (commissionConfig != null) {
            parcel.writeInt(1)
            parcel.writeInt(commissionConfig.size)
            commissionConfig.forEach {
                parcel.writeParcelable(it, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(commissionTxt)
        parcel.writeString(commissionTip)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RedPacketConfigModel> {
        override fun createFromParcel(parcel: Parcel): RedPacketConfigModel {
            return RedPacketConfigModel(parcel)
        }

        override fun newArray(size: Int): Array<RedPacketConfigModel?> {
            return arrayOfNulls(size)
        }
    }
}
