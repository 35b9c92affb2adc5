/*
 * Builds a GradientDrawable from a hex color string and records each result in a shared map keyed
 * by that string. The drawable is either a solid fill or a two-color gradient running left to
 * right.
 */
package com.quavatro.cyvozo.business.audio.audience.ui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils

import androidx.collection.ArrayMap

/**
 * Created the first time a drawable is built; only this file can reassign it.
 */
var colorCache: ArrayMap<String, Drawable>? = null
    private set

/**
 * 创建带有颜色值（包括渐变色）的 Drawable，并缓存
 */
fun createColorDrawable(color: String): Drawable? {
    var startColor = color
    if (TextUtils.isEmpty(color)) {
        return null
    }
    var endColor = ""
    try {
        /**
         * 颜色使用字符串表示，两个颜色间用逗号分割，如 d6606e,5096cc 表示从左至右颜色渐变
         */
        if (startColor.contains(",")) {
            val split = color.split(",")
            startColor = split[0]
            endColor = split[1]
            if (!startColor.startsWith("#")) {
                startColor = "#$startColor"
            }
            if (!endColor.startsWith("#")) {
                endColor = "#$endColor"
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val drawable = GradientDrawable()
    if (TextUtils.isEmpty(endColor)) {
        // For a single color, d6606e becomes #d6606e and is used as a solid fill; parseColor
        // throws on a value it cannot parse, and that is not caught here.
        drawable.setColor(Color.parseColor(if (color.startsWith("#")) color else "#$color"))
    } else {
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        drawable.colors = intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
    }
    if (colorCache == null) {
        colorCache = ArrayMap()
    }
    // A drawable built earlier for the same string is replaced.
    colorCache?.put(color, drawable)
    return drawable
}
