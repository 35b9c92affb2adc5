/*
 * Shows one home-screen banner ad in a dialog: its image loads from the banner's picture URI.
 * Tapping the image logs a click, routes to the banner's jump URL and dismisses the dialog. The
 * close icon only dismisses it. A view event is logged when the dialog appears. trackBanner builds
 * both events.
 */
package com.galleza.business.ad.home

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.router.UriRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.display.DisplayUtil
import com.galleza.common.ui.dialog.BaseDialog
import com.galleza.common.ui.util.DensityUtils
import com.wellara.chorus.R
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBannerClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBannerView
import com.quavatro.cyvozo.tracker.Trackers

class HomeAdDialog(context: Context, private val banner: BannerItemModel) : BaseDialog(context, R.style.fg) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = LayoutInflater.from(context).inflate(R.layout.dw, null)
        // The content is sized to the full screen first; the window height is then cut below, e.g.
        // a 2400 screen with a 120 navigation bar gives 2280.
        setContentView(rootView, ViewGroup.LayoutParams(DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context)))
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = DensityUtils.getScreenHeight(context) - DisplayUtil.getNavigationBarHeight(context) //不遮罩导航栏区域
        window?.attributes = params

        val adImageView =rootView.findViewById<SimpleDraweeView>(com.quavatro.cyvozo.R.id.ad_image)
        adImageView.setImageURI(banner.pic)
        adImageView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(ClickUtils.isFastDoubleClick(v)){
                    return //防止快速点击
                }

                // The click is logged before routing, so it is sent even if routing moves the user
                // away.
                trackBanner(true,banner.id)
                UriRouter.route(v!!.context,banner.jmp_url, FromRegistry.homeAd.server)
                // Cancelling after routing keeps the dialog from covering the destination; cancel
                // also fires any cancel listener BaseDialog sets.
                this@HomeAdDialog.cancel()
            }
        })
        val closeIcon =rootView.findViewById<ImageView>(com.quavatro.cyvozo.R.id.ad_close_button)
        closeIcon.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                this@HomeAdDialog.cancel()
            }
        })

        // The view event fires from the show callback, not from onCreate, so it counts actual
        // displays.
        setOnShowListener(object : DialogInterface.OnShowListener{
            override fun onShow(dialog: DialogInterface?) {
                trackBanner(false,banner.id)
            }
        })

    }

    /**
     * isClick picks the click or view event type; both get the id as a string and the same
     * "home_screen" source before going to the shared tracker.
     */
    private fun trackBanner(isClick: Boolean,bannerId: Int) {
        val event: ProguardKeep = if (isClick) {
            TrackBannerClick().apply {
                banner_id = bannerId.toString()
                from = "home_screen"
            }
        } else {
            TrackBannerView().apply {
                banner_id = bannerId.toString()
                from = "home_screen"
            }
        }
        Trackers.getInstance().sendTrackData(event)
    }
}
