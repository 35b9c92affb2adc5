package com.quavatro.cyvozo.business.user.account.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Cross-fade between album pictures: pages stay in place and fade in or out instead of sliding.
 */
class AlbumPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        if (position <= -1f || position >= 1f) {
            page.alpha = 0f
            page.translationX = 0f
        } else {
            page.translationX = -position * page.width
            page.alpha = 1f - Math.abs(position)
        }
    }
}
