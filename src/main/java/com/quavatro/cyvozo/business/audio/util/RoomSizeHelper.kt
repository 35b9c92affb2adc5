/*
 * Returns bubble and banner sizes from dimension resources, choosing the small variant when the
 * screen height in dp is at most 640. Every getter re-reads the screen size on each call.
 */
package com.quavatro.cyvozo.business.audio.util

import android.content.Context

import com.blankj.utilcode.util.ScreenUtils
import com.quavatro.cyvozo.R

object RoomSizeHelper
{
     fun getBubbleEnterWidth(context: Context):Int
    {
        return if(isSmallScreen())
        {
            context.resources.getDimensionPixelSize(R.dimen.room_bubble_enter_width_small)
        }
        else
        {
            context.resources.getDimensionPixelSize(R.dimen.room_bubble_enter_width)
        }
    }

    fun getBubbleEnterAnimSize(context: Context):Int
    {
        return if(isSmallScreen())
        {
            context.resources.getDimensionPixelSize(R.dimen.room_bubble_enter_anim_size_small)
        }
        else
        {
            context.resources.getDimensionPixelSize(R.dimen.room_bubble_enter_anim_size)
        }
    }

    // These are fixed values rather than resources: 9 on small screens and 12 otherwise.
    fun getBubbleEnterRatio(context: Context):Float
    {
        return if(isSmallScreen())
        {
            9f
        }
        else
        {
            12f
        }
    }

    fun getBannerWidth(context: Context):Int
    {
        return if(isSmallScreen())
        {
            context.resources.getDimensionPixelSize(R.dimen.room_banner_width_small)
        }
        else
        {
            context.resources.getDimensionPixelSize(R.dimen.room_banner_width)
        }
    }

    fun getBannerIndicatorGap(context: Context):Int
    {
        return if(isSmallScreen())
        {
            context.resources.getDimensionPixelSize(R.dimen.room_banner_indicator_slider_gap_small)
        }
        else
        {
            context.resources.getDimensionPixelSize(R.dimen.room_banner_indicator_slider_gap)
        }
    }

    /**
     * 小于此分辨率，需要特殊适配小屏问题
     * */
    private fun isSmallScreen():Boolean
    {
        val ratio = getScreenRatio()
        // The boundary is inclusive, so exactly 640 dp counts as small.
        return ratio <= 640f
    }

    private fun getScreenRatio():Float
    {
        // Pixel height divided by density gives height in dp. For example, 1280 px at density 2.0
        // gives 640, a small screen, while 1920 px at 2.0 gives 960.
        return ScreenUtils.getScreenHeight() / ScreenUtils.getScreenDensity()
    }
}
