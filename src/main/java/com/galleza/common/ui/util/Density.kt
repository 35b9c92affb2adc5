package com.galleza.common.ui.util

/**
 * dp to px for an Int, e.g. 52.dp().
 */
fun Int.dp(): Int = DensityUtils.dp2px(this.toFloat())
