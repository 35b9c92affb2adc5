package com.quavatro.cyvozo.business.user.account.widget

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Colour and position helpers for the profile page's title bar and album, which follow the scroll.
 */
object ViewTintHelper {

    /**
     * Mixes two colours channel by channel: ratio 0 gives from, 1 gives to, 0.5 the midpoint.
     */
    @JvmStatic
    fun blendColors(from: Int, to: Int, ratio: Float): Int {
        val r = ratio.coerceIn(0f, 1f)
        val inverse = 1f - r
        val a = Color.alpha(from) * inverse + Color.alpha(to) * r
        val red = Color.red(from) * inverse + Color.red(to) * r
        val green = Color.green(from) * inverse + Color.green(to) * r
        val blue = Color.blue(from) * inverse + Color.blue(to) * r
        return Color.argb(a.toInt(), red.toInt(), green.toInt(), blue.toInt())
    }

    @JvmStatic
    fun setDrawableTint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), color)
    }

    /**
     * Moves the view so its top edge sits at top (in its parent), keeping its height.
     */
    @JvmStatic
    fun setViewTop(view: View?, top: Int) {
        view ?: return
        view.translationY = (top - view.top).toFloat()
    }
}
