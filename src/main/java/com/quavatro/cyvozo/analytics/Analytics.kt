/*
 * Forwards app start, activity, registration, completion and purchase events to JLData.REPORTER,
 * but only when the channel code equals one fixed value. On any other channel, every call returns
 * at once without touching the reporter.
 */
package com.quavatro.cyvozo.analytics

import android.app.Activity
import android.app.Application

import com.galveno.jldata.JLData
import com.quavatro.cyvozo.mechanism.config.ChannelConfig

object Analytics {

    fun init(app: Application) {
        if (!isEnabled()) return
        JLData.REPORTER.init(app)
    }

    fun reportActive(activity: Activity) {
        if (!isEnabled()) return
        JLData.REPORTER.active(activity)
    }

    fun reportRegister(userId: String, isNewUser: Boolean) {
        if (!isEnabled()) return
        JLData.REPORTER.register(userId, isNewUser)
    }

    fun reportComplete() {
        if (!isEnabled()) return
        JLData.REPORTER.complete()
    }

    fun reportPurchase(amount: Int, orderId: String, productId: String?, channel: String?) {
        if (!isEnabled()) return
        JLData.REPORTER.purchase(amount, orderId, productId, channel)
    }

    /**
     * Runs on every call, so each report follows whatever ChannelConfig returns at that moment.
     */
    private fun isEnabled(): Boolean = ChannelConfig.getChannelCode() == "TG88752"
}
