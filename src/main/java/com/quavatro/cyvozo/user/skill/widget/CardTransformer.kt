/*
 * Stacks pager pages as cards: each page ahead shrinks by a fifth per step and slides back under
 * the current one, and pages three ahead or one behind are hidden.
 */
package com.quavatro.cyvozo.user.skill.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        if (position == 0f) {
            view.scaleX = 1f
            view.scaleY = 1f
        } else {
            val scale = Math.min(1 - position * 0.2f, 1f)
            // NaN 也返回
            if (scale.isNaN()) {
                return
            }
            view.scaleX = scale
            view.scaleY = scale
        }

        // 处理X轴滑动
        if (position >= 0) {
            // Width 100, position 1 and scale 0.8 give -90, which keeps the right edges of the
            // stacked cards aligned.
            view.translationX = -view.width * position + view.width * (1 - view.scaleX) / 2
            view.translationY = 0f
        }

        // 处理多余卡片隐藏
        if (position >= 3 || position <= -1) {
            view.visibility = View.INVISIBLE
        } else {
            view.visibility = View.VISIBLE
        }
    }

    private companion object CardTransformerCompanion
}
