/*
 * Conversions callable from Java, which hand the app context to DensityUtil; both overloads return
 * whole pixels, even for a float dp.
 */
package com.quavatro.cyvozo.utils

import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.ContextUtils

/**
 * Density conversions against the application's display.
 */
object DisplayUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int = DensityUtil.dpToPx(ContextUtils.getAppContext(), dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = DensityUtil.dpToPx(ContextUtils.getAppContext(), dp)
}
