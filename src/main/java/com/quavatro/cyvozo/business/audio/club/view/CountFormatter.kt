/*
 * Shortens counts above 999999 into tens of thousands with a w suffix, so 1234567 gives 123.5w,
 * while smaller counts stay plain digits.
 */
package com.quavatro.cyvozo.business.audio.club.view

/**
 * des：数字格式化
 */
object CountFormatter {
    @JvmStatic
    fun formatCount(count: Int): String {
        return when {
            count >= 10000000 -> "999.9w+" // 超过或等于1千万
            count > 999999 -> String.format("%.1f", count / 10000.0) + "w" // 大于 999999
            else -> count.toString() // 小于等于 999999
        }
    }
}
