package com.quavatro.cyvozo.utils

import android.content.res.Resources
import android.text.BidiFormatter
import android.text.TextDirectionHeuristics

// dp to px with the device density, rounded to the nearest pixel for Int values.

fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Float.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density

@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Int = dp.dpToPx()

@JvmName("dpToPxOf")
fun dpToPx(dp: Float): Float = dp.dpToPx()

fun dpToPxInt(dp: Int): Int = dp.dpToPx()

val Int.px: Int
    get() = dpToPx()

/** Simple class name of the receiver, used as a log tag. */
val Any.classTag: String
    get() = javaClass.simpleName

fun Any.classTag(): String = javaClass.simpleName

@JvmName("classTagOf")
fun classTag(obj: Any): String = obj.javaClass.simpleName

/** The text forced left-to-right, so it keeps its direction inside right-to-left content. */
fun String.wrapUnicodeLtr(): String =
    BidiFormatter.getInstance().unicodeWrap(this, TextDirectionHeuristics.LTR)
