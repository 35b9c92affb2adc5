/*
 * Plays an SVGA animation with a portrait image inserted. The bitmap is loaded inside a
 * main-thread coroutine, and then the video item is set and the animation started.
 */
package com.quavatro.cyvozo.business.user.portrait.widget

import com.quavatro.cyvozo.business.user.portrait.PortraitBitmapLoader
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object DynamicHeadFrameHelper {

    fun mergeDynamicFrame(videoItem: SVGAVideoEntity, imageUrl: String?, svgaView: SVGAImageView): Job? {
        // A detached view gets no job and is left untouched.
        if (!svgaView.isAttachedToWindow) {
            return null
        }

        return GlobalScope.launch(Dispatchers.Main) {
            val bitmap = PortraitBitmapLoader.fetchBitmap(imageUrl)
            // When loading yields null, the animation still plays without the dynamic image.
            val dynamicItem = bitmap?.let { SVGADynamicEntity().apply { setDynamicImage(it, "key") } }
            svgaView.setVideoItem(videoItem, dynamicItem)
            svgaView.startAnimation()
        }
    }
}
