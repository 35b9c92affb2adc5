/*
 * Receives a parsed SVGA animation and plays it once in the view's firstBloodSvga view, with the
 * first-blood portrait swapped in as a dynamic image. If that view is not found, nothing happens.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.view.View
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.pk.model.msg.PkFirstBloodInfo
import com.quavatro.cyvozo.mechanism.image2.ImageHelper
import com.quavatro.cyvozo.utils.dpToPx
import com.opensource.iksvgaplayer.IKSVGAImageView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAVideoEntity

internal class FirstBloodVideoHandler(private val info: PkFirstBloodInfo, private val pkView: AudioRoomPkNewView) : (SVGAVideoEntity) -> Unit {
    override fun invoke(videoItem: SVGAVideoEntity) {
        pkView.findViewById<IKSVGAImageView?>(R.id.firstBloodSvga)?.let { svga ->
            svga.visibility = View.VISIBLE
            val dynamicEntity = SVGADynamicEntity()
            // The portrait thumbnail is requested as a 75 dp square, converted to pixels, and
            // bound to the image key img_20 inside the animation.
            dynamicEntity.setDynamicImage(ImageHelper.getThumbnailUrl(info.portrait, dpToPx(75), dpToPx(75)), "img_20")
            svga.setImageDrawable(SVGADrawable(videoItem, dynamicEntity))
            svga.loops = 1
            svga.startAnimation()
        }
    }
}
