/*
 * Reads LinkedME deep-link properties from a launch Intent, reports their control parameters to
 * the server through ReportRepository, and routes the app to the openUrl they carry.
 * extractOpenUrl stores the parcelable in pendingLinkProperties, and reportLinkProperties reads
 * that shared value, posts it and then clears it. handleResume uses the same shared value, so it
 * acts only when properties with control params are still pending. Report outcomes are only
 * logged.
 */
package com.quavatro.cyvozo.linkedme

import android.content.Intent
import android.util.Log
import com.quavatro.cyvozo.business.router.RouterRegistry
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker
import com.quavatro.cyvozo.linkedme.model.ReportRepository
import com.quavatro.cyvozo.linkedme.model.ReportResult
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import com.microquation.linkedme.android.util.LinkProperties
import rx.functions.Action1

/**
 * LinkedME 管理器
 */
object LinkedMeManager {

    /**
     * 当前待处理的 LinkProperties
     */
    var pendingLinkProperties: LinkProperties? = null

    /**
     * 从 Intent 中提取 LinkProperties，上报后返回其中的 openUrl。
     *
     * @param intent 包含 lmLinkProperties 的 Intent
     * @return openUrl 字符串，未命中时返回 null
     */
    fun extractOpenUrl(intent: Intent): String? {
        Log.w("LinkedME_LinkPage", "start-process()-intent:$intent")
        if (!intent.hasExtra("lmLinkProperties")) {
            return null
        }
        Log.w("LinkedME_LinkPage", "start-process()-has link extra")
        // Stored before the control-param check, so an intent whose properties have no control
        // params leaves them pending, because the early return below does not clear them.
        pendingLinkProperties = intent.getParcelableExtra("lmLinkProperties")

        val controlParams = pendingLinkProperties?.controlParams
        if (controlParams.isNullOrEmpty()) {
            AppLogger.w("LinkedME_LinkPage", "process LinkedMe but no control params [channel:" + pendingLinkProperties?.channel + ']')
            return null
        }

        // Reporting clears pendingLinkProperties, so a later handleResume finds nothing and does
        // not report or route this link again.
        reportLinkProperties()
        return controlParams["openUrl"]
    }

    /**
     * 上报深度链接属性到服务端。
     */
    private fun reportLinkProperties() {
        Log.w("LinkedME_LinkPage", "start-report()_linkProperties:$pendingLinkProperties")
        val properties = pendingLinkProperties ?: return
        val controlParams = properties.controlParams
        val channel = properties.channel
        val link = properties.lmLink
        val isNewUser = properties.isLMNewUser
        val h5Url = controlParams["h5Url"]
        val liveId = controlParams["liveId"]
        AppLogger.d("LinkedME_LinkPage", "linkMe Channel = $channel，control params = $controlParams，link(深度链接) = $link，是否为新安装 = $isNewUser")
        val shareId = controlParams["shareId"]
        val type = controlParams["type"]
        val feature = controlParams["feature"]
        val from = controlParams["from"]
        // Absent keys are sent as empty strings. For example, control params {openUrl=x} post
        // shareId, h5Url, feature, type, liveId and from all as "".
        ReportRepository.postReport(
            shareId ?: "",
            link,
            h5Url ?: "",
            channel,
            feature ?: "",
            isNewUser,
            type ?: "",
            liveId ?: "",
            from ?: ""
        ).subscribe(
            ReportSuccessHandler, ReportErrorHandler
        )
        // Cleared right after subscribing, without waiting for the response, so the same
        // properties are not reported twice.
        pendingLinkProperties = null
        Log.w("LinkedME_LinkPage", "end-report()_linkProperties:$pendingLinkProperties")
    }

    /**
     * 处理待跳转的 LinkedME 深度链接。
     */
    fun handleResume() {
        Log.w("LinkedME_LinkPage", "onAgain()_start_linkProperties:$pendingLinkProperties")
        val properties = pendingLinkProperties
        val controlParams = properties?.controlParams
        if (controlParams.isNullOrEmpty()) {
            AppLogger.w("LinkedME_LinkPage", "onMainPageResume-process LinkedMe but no control params [channel:" + properties?.channel+ ']')
            return
        }
        // Reporting nulls pendingLinkProperties, but openUrl is read from the controlParams
        // captured above.
        reportLinkProperties()
        val openUrl = controlParams["openUrl"]
        if (openUrl != null) {
            Log.w("LinkedME_LinkPage", "onAgain()_Jump-openUrl:$openUrl")
            val activity = ActivityTracker.getCurrentActivity()
            // With no current activity the URL is dropped, and because the pending value is
            // already cleared it is not retried.
            if (activity != null) {
                RouterRegistry.routeUrl(activity, openUrl, "linkedme")
            }
        }
    }

    /** 上报成功回调 */
    private object ReportSuccessHandler : Action1<ModelHttpResponse<ReportResult>> {
        override fun call(response: ModelHttpResponse<ReportResult>?) {
            // Logs true only when the response is non-null, successful and carries a result.
            AppLogger.d("LinkedME_LinkPage", "report [result:" + (response != null && response.isSuccess && response.getResult() != null) + ']')
        }
    }

    /** 上报失败回调 */
    private object ReportErrorHandler : Action1<Throwable> {
        override fun call(error: Throwable?) {
            AppLogger.e("LinkedME_LinkPage", "report failed [msg:" + Log.getStackTraceString(error) + ']')
        }
    }
}
