/*
 * Holds the prompt text Gson reads from the "info" key, with equality and hashing based on that
 * text alone.
 */
package com.quavatro.cyvozo.user.privilege.bean

import com.google.gson.annotations.SerializedName

class PreUseVehicleAlertMessage() {

    @SerializedName("info")
    var message: String? = null
        private set


    override fun equals(other: Any?): Boolean {

        if (this === other) {
            return true
        }

        if (other !is PreUseVehicleAlertMessage) {
            return false
        }

        return message == other.message
    }

    override fun hashCode(): Int {
        // A null message hashes to 0, so two alerts with null messages are equal and hash alike.
        return message?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PreUseVehicleAlertMessage(message=$message)"
    }

}
