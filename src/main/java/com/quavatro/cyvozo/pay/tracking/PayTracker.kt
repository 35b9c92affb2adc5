/*
 * Sends payment analytics through two channels. Wallet, earn, first-pay, confirm, tier and
 * platform events are built as typed track objects and sent through the shared Trackers instance.
 * Gear selection, failure and cancel self-checks go to UmengEventReporter instead. The object
 * keeps no state of its own, so the calls can be made in any order.
 */
package com.quavatro.cyvozo.pay.tracking

import android.text.TextUtils
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.analytics2.UmengEventReporter
import com.quavatro.cyvozo.mechanism.track.codegen.TrackEarnShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFirstPayScreenClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayConfirm
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayLevelSelected
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayThird
import com.quavatro.cyvozo.mechanism.track.codegen.TrackWalletShow
import com.quavatro.cyvozo.tracker.Trackers

/**
 * 充值相关埋点上报
 */
object PayTracker {
    /**
     * 钱包页面展示
     */
    fun trackWalletShow() {
        Trackers.getInstance().sendTrackData(TrackWalletShow())
    }

    /**
     * 赚钱入口展示
     */
    fun trackEarnShow() {
        Trackers.getInstance().sendTrackData(TrackEarnShow())
    }

    /**
     * 充值确认
     */
    fun trackPayConfirm(levelValue: Int, enter: String?) {
        // Each call builds a new event, fills its fields and then sends it, and the nullable enter
        // value is assigned as given.
        val trackData = TrackPayConfirm()
        trackData.enter = enter
        // The level goes through UserViewUtils.formatHundredths, as it does in
        // trackPayLevelSelected, so both events report the level in the same form.
        trackData.level = UserViewUtils.formatHundredths(levelValue)
        Trackers.getInstance().sendTrackData(trackData)
    }

    /**
     * 首充页面点击
     */
    fun trackFirstPayScreenClick() {
        val trackData = TrackFirstPayScreenClick()
        Trackers.getInstance().sendTrackData(trackData)
    }

    /**
     * 充值档位选择
     */
    fun trackPayLevelSelected(levelValue: Int, enter: String?) {
        val trackData = TrackPayLevelSelected()
        trackData.enter = enter
        trackData.level = UserViewUtils.formatHundredths(levelValue)
        Trackers.getInstance().sendTrackData(trackData)
    }

    /**
     * 充值平台选择
     */
    fun trackPayThird(platform: String) {
        val trackData = TrackPayThird()
        // The platform string is stored exactly as passed, with no check against known values.
        trackData.platform = platform
        Trackers.getInstance().sendTrackData(trackData)
    }

    /**
     * 选择支付自检
     */
    fun reportGearSelected(gearId: String, platform: String) {
        UmengEventReporter.reportChargeSuccess(gearId, platform)
    }

    /**
     * 支付失败自检：上报档位、支付平台、错误码及说明
     */
    fun reportPayFailure(gearId: String, platform: String, errorCode: String, errorMessage: String) {
        // The four values go to reportChargeFailure in this order, the same call that
        // reportPayCancel uses.
        UmengEventReporter.reportChargeFailure(gearId, platform, errorCode, errorMessage)
    }

    /**
     * 支付取消自检：取消支付按支付失败上报，支付宝错误码特定：6001，微信是-2
     */
    fun reportPayCancel(gearId: String, platform: String) {
        // A cancellation is reported as a failure with a code that depends on the platform.
        val aliPayCancelCode = "6001"
        val weChatPayCancelCode = "-2"
        UmengEventReporter.reportChargeFailure(
            gearId,
            platform,
            if (TextUtils.equals(platform, "weixin")) weChatPayCancelCode else aliPayCancelCode,
            "用户中途取消支付"
        )
    }
}
