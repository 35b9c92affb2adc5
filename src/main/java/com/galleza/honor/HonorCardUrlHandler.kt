/*
 * Maps an honor-card link to either a dialog or a router navigation, choosing by card type and the
 * caller's from tag, and returns any dialog it builds.
 */
package com.galleza.honor

import android.app.Dialog
import android.content.Context
import android.net.Uri
import app.router.UriRouter
import com.quavatro.cyvozo.business.audio.campaign.CampaignPanelView
import com.quavatro.cyvozo.logger.AppLogger

/**
 * 根据卡片类型处理荣誉卡链接
 */
object HonorCardUrlHandler {
    fun handleUrl(context: Context?, url: String?, type: Int?, from: String): Dialog? {
        var dialog: Dialog? = null
        AppLogger.log("HonorCardUrlHandler.handUrl：" + url)
        // A null or empty link, a null type or a null context returns null. The log call runs
        // before this check, so those calls are still logged.
        if (url.isNullOrEmpty() || type == null || context == null) return null
        when {
            type in listOf(HonorCardTypeConstants.infoCardType()
                , HonorCardTypeConstants.secondaryInfoCardType()) -> {
                dialog = HonorCardInfoDialog(context, url, type)
            }
            type == HonorCardTypeConstants.campaignCardType() && from == "room" -> {
                dialog = CampaignPanelView.createDialog(context, url, null)
            }
            type == HonorCardTypeConstants.campaignCardType() && from == "others" -> {
                // Campaign links from other sources open through the router instead, with the link
                // URL-encoded as one query value. This branch returns null, as do unmatched types
                // or from values.
                UriRouter.route(context, "blive://?pname=web&url=${Uri.encode(url)}", "")
            }
        }
        return dialog
    }
}
