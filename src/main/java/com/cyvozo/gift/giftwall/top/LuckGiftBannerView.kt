/*
 * Banner that shows a gift's sender and receiver, a title, a description and either a static or an
 * animated SVGA background, and forwards taps to a listener. bind fills the child views from a
 * GiftModel.LuckGiftBanner, stores its url and builds a TrackGiftWallBannerClick event. The click
 * handler set up at construction reads both of these. A tap before any bind, or after a bind with
 * an empty url, does nothing.
 */
package com.cyvozo.gift.giftwall.top

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cyvozo.gift.R
import com.cyvozo.gift.giftwall.delegate.model.GiftModel
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftWallBannerClick
import com.quavatro.cyvozo.tracker.Trackers
import com.opensource.iksvgaplayer.IKSVGAImageView
import java.net.URL

class LuckGiftBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Link passed to the listener on tap; empty until bind sets it, and an empty value disables
     * clicks.
     */
    private var bannerUrl: String = ""

    private var listener: LuckGiftBannerListener? = null

    /**
     * Tracking event rebuilt on each non-null bind and sent on each accepted click; null before
     * the first bind.
     */
    private var trackClick: TrackGiftWallBannerClick? = null


    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_luck_gift_banner_view, this, true)
        setBackgroundColor(Color.TRANSPARENT)
        setOnClickListener {
            // Taps are ignored when ClickUtils flags them as a fast repeat or when no url is
            // bound; otherwise the listener gets the url and the tracking event is sent.
            if (!ClickUtils.isFastDoubleClick(it) && !TextUtils.isEmpty(bannerUrl)) {
                listener?.onBannerClick(bannerUrl)
                sendTrack()
            }
        }
    }


    fun setLuckGiftBannerListener(listener: LuckGiftBannerListener?) {
        this.listener = listener
    }

    fun bind(banner: GiftModel.LuckGiftBanner?, giftId: Int, liveId: String, showId: String) {
        if (banner != null) {
            // Type 1 plays banner.bg as an SVGA animation; any other type loads it as a static
            // image and stops the animation.
            if (banner.type == 1) {
                try {
                    // URL construction throws for a malformed bg, and the catch below then skips
                    // the visibility swap, so both background views keep their previous state.
                    findViewById<IKSVGAImageView>(R.id.dynamicBg).playUrl(URL(banner.bg))

                    findViewById<IKSVGAImageView>(R.id.dynamicBg).visibility = View.VISIBLE
                    findViewById<AutoScaleDraweeView>(R.id.bg).visibility = View.GONE

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                findViewById<AutoScaleDraweeView>(R.id.bg).setImageURI(banner.bg)
                findViewById<AutoScaleDraweeView>(R.id.bg).visibility = View.VISIBLE
                findViewById<IKSVGAImageView>(R.id.dynamicBg).visibility = View.GONE
                findViewById<IKSVGAImageView>(R.id.dynamicBg).stopPlay()
            }
            findViewById<TextView>(R.id.tv_title).text = banner.title
            findViewById<TextView>(R.id.tv_title).visibility =
                if (TextUtils.isEmpty(banner.title)) View.GONE else View.VISIBLE
            // Stored for the click handler; the same url is also written into the tracking event
            // below.
            bannerUrl = banner.url
            findViewById<TextView>(R.id.tv_desc).text = banner.content
            findViewById<TextView>(R.id.tv_desc).visibility =
                if (TextUtils.isEmpty(banner.content)) View.GONE else View.VISIBLE



            // A missing sender shows placeholder avatar and frame drawables and a fixed label
            // instead of profile data; the receiver branch below mirrors this with its own frame
            // drawable.
            if (banner.sender != null) {
                findViewById<AutoScaleDraweeView>(R.id.senderIcon).setImageURI(banner.sender.portrait)
                findViewById<AutoScaleDraweeView>(R.id.senderIconFrame).setImageURI(
                    banner.sender.head_frame_url
                )
                findViewById<TextView>(R.id.senderName).text = banner.sender.nick
            } else {
                findViewById<AutoScaleDraweeView>(R.id.senderIcon).setActualImageResource(R.drawable.user_avatar_circle_place_holder)
                findViewById<AutoScaleDraweeView>(R.id.senderIconFrame).setActualImageResource(R.drawable.ic_luck_sender_frame)

                findViewById<TextView>(R.id.senderName).text = "虚位以待"
            }


            if (banner.receiver != null) {
                findViewById<AutoScaleDraweeView>(R.id.receiverIcon).setImageURI(banner.receiver.portrait)
                findViewById<AutoScaleDraweeView>(R.id.receiverIconFrame).setImageURI(
                    banner.receiver.head_frame_url
                )
                findViewById<TextView>(R.id.receiverName).text = banner.receiver.nick
            } else {
                findViewById<AutoScaleDraweeView>(R.id.receiverIcon).setActualImageResource(R.drawable.user_avatar_circle_place_holder)
                findViewById<AutoScaleDraweeView>(R.id.receiverIconFrame).setActualImageResource(R.drawable.ic_luck_receiver_frame)

                findViewById<TextView>(R.id.receiverName).text = "虚位以待"
            }

            //打点
            trackClick = TrackGiftWallBannerClick()
            // Event fields are filled now so a later click sends the ids that were passed to this
            // bind.
            trackClick?.live_id = liveId
            trackClick?.show_id = showId
            trackClick?.gift_id = giftId.toString()
            trackClick?.url_site = banner.url


            // One Info entry per party present, type 0 for the sender and type 1 for the receiver,
            // so the list holds zero to two entries.
            val infos: MutableList<TrackGiftWallBannerClick.Info> = ArrayList()
            if (banner.sender != null) {
                val info = TrackGiftWallBannerClick.Info()
                info.gift_wall_uid = banner.sender.id.toString()
                info.type = 0
                infos.add(info)
            }
            if (banner.receiver != null) {
                val info = TrackGiftWallBannerClick.Info()
                info.gift_wall_uid = banner.receiver.id.toString()
                info.type = 1
                infos.add(info)
            }
            trackClick?.infos = infos

        } else {
            // For a null banner only the animation is stopped; texts, images, url and tracking
            // event from the last bind stay in place and remain clickable.
            findViewById<IKSVGAImageView>(R.id.dynamicBg)?.stopPlay()
        }


    }

    private fun sendTrack() {
        // Sends the event built by the last bind; from the click handler it is non-null, because
        // bannerUrl is only non-empty after a bind that also created trackClick.
        Trackers.getInstance().sendTrackData(trackClick)
    }


    interface LuckGiftBannerListener {
        fun onBannerClick(url: String)
    }

}
