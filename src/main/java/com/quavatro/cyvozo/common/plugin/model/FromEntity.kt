/*
 * Holds a nullable source name plus a string map, where server, umeng and tracker are views onto
 * fixed map keys rather than separate storage. Equality and hash depend only on sourceName, so two
 * entities with different maps compare equal. Parcelling writes the name, the map size, then
 * alternating key and value strings, and the Parcel constructor reads them back in that same
 * order.
 */
package com.quavatro.cyvozo.common.plugin.model

import android.os.Parcel
import android.os.Parcelable

class FromEntity() : Parcelable {
    var sourceName: String? = null
    var sourceMap = mutableMapOf<String, String>()
        private set
    /**
     * Reads fall back to an empty string when the key is absent, and writes store under that key,
     * so the value travels with the map through parcelling.
     */
    var server: String
        get() = sourceMap["server"] ?: ""
        set(value) {
            sourceMap["server"] = value
        }
    var umeng: String
        get() = sourceMap["umeng"] ?: ""
        set(value) {
            sourceMap["umeng"] = value
        }
    var tracker: String
        get() = sourceMap["tracker"] ?: ""
        set(value) {
            sourceMap["tracker"] = value
        }

    override fun equals(other: Any?): Boolean =
        if (other is FromEntity) sourceName == other.sourceName else false

    override fun hashCode(): Int {
        return sourceName?.hashCode() ?: 0
    }

    constructor(parcel: Parcel) : this() {
        sourceName = parcel.readString()
        val mapSize = parcel.readInt()
        sourceMap = mutableMapOf()
        for (i in 0 until mapSize) {
            // Keys are read before values, matching the write loop; a null string read back
            // becomes an empty string.
            sourceMap[parcel.readString() ?: ""] = parcel.readString() ?: ""
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sourceName)
        parcel.writeInt(sourceMap.size)
        for ((key, value) in sourceMap) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<FromEntity> {
        override fun createFromParcel(parcel: Parcel): FromEntity {
            return FromEntity(parcel)
        }

        override fun newArray(size: Int): Array<FromEntity?> {
            return arrayOfNulls(size)
        }
    }


}
