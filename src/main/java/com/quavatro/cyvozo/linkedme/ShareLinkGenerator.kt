/*
 * Builds a LinkedME short share link whose control parameters are the ones LinkedMeManager later
 * reads and reports when the link opens the app. generateShareLink fills a LinkProperties with
 * channel, tags, stage and control params, titles an LMUniversalObject, and asks it for a short
 * URL. The result arrives asynchronously in the listener and is forwarded to the optional
 * ShareUrlCallback.
 */
package com.quavatro.cyvozo.linkedme

import android.content.Context
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.config.ChannelConfig
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.microquation.linkedme.android.callback.LMLinkCreateListener
import com.microquation.linkedme.android.indexing.LMUniversalObject
import com.microquation.linkedme.android.log.LMErrorCode
import com.microquation.linkedme.android.util.LinkProperties

/**
 * 分享链接生成工具类
 */
class ShareLinkGenerator {

    companion object {

        /**
         * 根据入参生成带参数的分享链接（LinkedME 深度链接）
         *
         * @param targetUrl 分享目标h5页面
         * @param callback  链接生成回调
         */
        fun generateShareLink(
            context: Context,
            targetUrl: String,
            title: String,
            feature: String,
            liveId: String,
            callback: ShareUrlCallback?
        ) {
            val linkProperties = LinkProperties().apply {
                setChannel(ChannelConfig.getAdCode())
                setFeature(feature)
                addTag("LinkedME")
                addTag(ChannelConfig.getClientVersion())
                // Test-server builds mark links with stage "dev", and all others with "release".
                if (ChannelConfig.isTestServer()) {
                    setStage("dev")
                } else {
                    setStage("release")
                }
                addControlParameter("shareId", "${UserManager.ins().userId}")
                // targetUrl is stored twice: openUrl is the URL the receiving app routes to, and
                // h5Url is reported as the H5 share page.
                addControlParameter("openUrl", targetUrl)
                addControlParameter("type", "SHARE")
                addControlParameter("feature", feature)
                addControlParameter("h5Url", targetUrl)
                addControlParameter("liveId", liveId)
            }

            val universalObject = LMUniversalObject().apply {
                setTitle(title)
            }

            universalObject.generateShortUrl(context, linkProperties, object : LMLinkCreateListener {
                override fun onLinkCreate(deepLink: String?, error: LMErrorCode?) {
                    if (error == null) {
                        AppLogger.i("linkedme", "创建深度链接成功！创建的深度链接为：$deepLink")
                        // An empty error string tells the callback that the link was created.
                        callback?.onResult(deepLink!!, "")
                    } else {
                        AppLogger.i("linkedme", "创建深度链接失败！失败原因：${error.message}")
                        callback?.onResult(deepLink!!, error.message)
                    }
                }
            })
        }
    }
}
