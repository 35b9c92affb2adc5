package com.quavatro.cyvozo.business.user.account.widget

import android.content.Context
import android.view.animation.LinearInterpolator
import android.widget.Scroller

/**
 * Slow, even scroller for the album's automatic page switch, so the fade of
 * AlbumPageTransformer can be seen.
 */
class AlbumFadeScroller(context: Context) : Scroller(context, LinearInterpolator()) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, SWITCH_DURATION)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, SWITCH_DURATION)
    }

    companion object {
        private const val SWITCH_DURATION = 800
    }
}
