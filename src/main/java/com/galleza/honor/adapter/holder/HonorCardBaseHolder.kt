/*
 * Shows one honor card image on a recycled list row, choosing between a Fresco drawee and an SVGA
 * player by the model's URL type. The `bind` method stores the two views and the model in fields.
 * The animation methods `startAnimation`, `stopAnimation` and `pauseAnimation` read those fields
 * later, so they do nothing until `bind` has succeeded at least once. Each SVGA load gets its own
 * callback object. Rebinding marks the previous callback cancelled, so a parse that finishes late
 * cannot start an old card on a reused view. Subclasses fill in `bindItem` and call `bind` from
 * it.
 */
package com.galleza.honor.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.honor.HonorCardConfig
import com.galleza.honor.model.HonorCardModel
import com.galleza.honor.model.PersonalHonorCard
import com.quavatro.cyvozo.logger.AppLogger
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.MalformedURLException
import java.net.URL

open class HonorCardBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var staticCardView: SimpleDraweeView? = null
    private var svgaCardView: SVGAImageView? = null
    private var model: HonorCardModel? = null
    /**
     * Read only when an animated-type card is bound, so `setAutoPlay` must run before `bind` to
     * take effect.
     */
    private var autoPlay = true
    /**
     * One parser per holder, reused for every SVGA load on this row.
     */
    private val svgaParser = SVGAParser(itemView.context)
    /**
     * Callback of the SVGA load still in flight, kept so the next bind can cancel it.
     */
    private var svgaCallback: SvgaLoadCallback? = null

    fun bind(model: HonorCardModel?, staticCardView: SimpleDraweeView?, svgaCardView: SVGAImageView?) {
        // If any argument is null, the fields keep their previous values.
        if (model == null || staticCardView == null || svgaCardView == null) {
            return
        }
        this.staticCardView = staticCardView
        this.svgaCardView = svgaCardView
        this.model = model
        // Cancel before starting a new load; otherwise an older parse could finish after this one
        // and replace the new card's animation.
        svgaCallback?.cancelled = true
        svgaCallback = null
        // Both views are hidden first. A URL type that matches no branch below leaves the row
        // showing neither.
        staticCardView.visibility = View.GONE
        svgaCardView.visibility = View.GONE
        when (model.urlType) {
            HonorCardConfig.HonorCardTypeConstants.svgaType() -> {
                svgaCardView.visibility = View.VISIBLE
                val callback = SvgaLoadCallback(svgaCardView)
                svgaCallback = callback
                // With a null URL, the SVGA view is still made visible but nothing is loaded into
                // it.
                model.url?.let {
                    try {
                        svgaParser.parse(URL(it), callback)
                    } catch (e: MalformedURLException) {
                        // A URL that cannot be parsed is routed to the same logging path as a
                        // failed parse.
                        callback.onError()
                    }
                }
            }
            HonorCardConfig.HonorCardTypeConstants.staticImageType(), HonorCardConfig.HonorCardTypeConstants.staticImageAltType() -> {
                staticCardView.visibility = View.VISIBLE
                staticCardView.setImageURI(model.url)
            }
            HonorCardConfig.HonorCardTypeConstants.animatedType(), HonorCardConfig.HonorCardTypeConstants.animatedAltType() -> {
                staticCardView.visibility = View.VISIBLE
                val controller = Fresco.newDraweeControllerBuilder()
                        .setUri(model.url)
                        .setAutoPlayAnimations(autoPlay)
                        .setOldController(staticCardView.controller)
                        .build()
                staticCardView.controller = controller
            }
        }
    }

    /**
     * Receives the parse result, which may arrive off the UI thread; the flag is volatile so a
     * cancel set in `bind` is seen there.
     */
    class SvgaLoadCallback(private val view: SVGAImageView) : SVGAParser.ParseCompletion {
        @Volatile
        internal var cancelled = false

        override fun onComplete(videoItem: SVGAVideoEntity) {
            view.post {
                // The flag is checked inside the posted block, so a cancel that lands between
                // parse completion and this block still drops the result.
                if (cancelled) return@post
                view.setVideoItem(videoItem)
                view.startAnimation()
            }
        }

        override fun onError() {
            AppLogger.error("加载svga荣誉卡片失败")
        }
    }

    /**
     * Hook for subclasses to fill their own row views; the base version does nothing.
     */
    open fun bindItem(showEdit: Boolean, position: Int, card: PersonalHonorCard?, userUid: Int) {

    }

    fun setAutoPlay(value: Boolean) {
        this.autoPlay = value
    }

    fun stopAnimation() {
        // Stops both kinds of animation whether or not the view is visible, unlike
        // `pauseAnimation`.
        staticCardView?.apply {
            controller?.let {
                val animatable = it.animatable
                animatable?.stop()
            }
        }
        svgaCardView?.apply {
            stopAnimation()
        }
    }

    fun startAnimation() {
        if (staticCardView?.visibility == View.VISIBLE) {
            staticCardView?.let {
                val animatable = it.controller?.animatable
                animatable?.start()
            }
        }
        if (svgaCardView?.visibility == View.VISIBLE) {
            // A stopped SVGA view is resumed by rebinding, which parses the URL again and restarts
            // from the first frame rather than continuing.
            if (svgaCardView?.isAnimating() == false) {
                bind(model, staticCardView, svgaCardView)
            }
        }
    }

    fun pauseAnimation() {
        if (staticCardView?.visibility == View.VISIBLE) {
            staticCardView?.let {
                val animatable = it.controller?.animatable
                animatable?.stop()
            }
        }
        // Only stops views that are currently shown and playing; there is no matching resume other
        // than `startAnimation`.
        if (svgaCardView?.visibility == View.VISIBLE) {
            if (svgaCardView?.isAnimating() == true) {
                svgaCardView?.stopAnimation()
            }
        }
    }

}
