/*
 * Base for dispatched messages: Gson fills type, error code, content and a colour list from short
 * JSON keys. Error 0 means success. error returns content only on failure.
 */
package com.quavatro.cyvozo.business.room.dispatcher

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor

open class IMsgModel(
    @SerializedName("tp") var type: String = "",
    @SerializedName("err") var error: Int = 0,
    @SerializedName("c") var content: String = "",
    @Transient var event: String = "",
    @SerializedName("gcl") var msgColor: MutableList<Int>? = null
) : ProguardKeep {

    open fun check(): Boolean {
        return false
    }

    fun success(): Boolean {
        return error == 0
    }

    fun error(): String {
        return if (success()) "" else content
    }

    open fun parseHeartColor(): HeartColor? {
        // A null list or fewer than three entries gives null; only the first three become R, G and
        // B.
        val ml = msgColor?.takeIf { it.size >= 3 }
        if (null == ml) {
            return null
        }
        return HeartColor().apply {
            R = Integer.parseInt(ml[0].toString())
            G = Integer.parseInt(ml[1].toString())
            B = Integer.parseInt(ml[2].toString())
        }
    }
}
