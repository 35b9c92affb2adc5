/*
 * Same as the change tip, but inflated from the select layout: three looping 2-second animations,
 * two vertical bounces and a fade pulse, started and stopped by GameRoomSelectTipPopView. Each
 * start replaces the stored animator, so cancelAnimations reaches the latest one; children missing
 * from the layout are skipped.
 */
package com.quavatro.cyvozo.business.room.ui.tip

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil

class GameRoomSelectTipContentView(context: Context?) : RelativeLayout(context) {
    /**
     * Stays null if the layout has no such id, and then its animation is skipped.
     */
    private var pkBgView : View ?= null

    private var pkOvalView : View ?= null

    private var pkHandView : View ?= null

    private var bgAnimator: ObjectAnimator? = null
    private var handAnimator: ObjectAnimator? = null
    private var ovalAnimator: ObjectAnimator? = null

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_game_room_tip_select, this)

        pkBgView = findViewById(R.id.tv_pk_bg)
        pkOvalView = findViewById(R.id.iv_pk_oval)
        pkHandView = findViewById(R.id.iv_pk_hand)
    }

    fun startAnimations() {
        startBgAnimation()
        startHandAnimation()
        startOvalAnimation()
    }

    private fun startBgAnimation() {
        val target = pkBgView ?: return
        // Keyframes 0, -7 dp, 0, -7 dp, 0, 0 over 2000 ms give five 400 ms steps: two upward
        // bounces, then a 400 ms pause at rest; at density 3 the peak is -21 px.
        val translationY1 = PropertyValuesHolder.ofFloat("translationY", 0f, -DensityUtil.dip2px(context, 7f).toFloat(), 0f, -DensityUtil.dip2px(context, 7f).toFloat(), 0f, 0f)
        bgAnimator = ObjectAnimator.ofPropertyValuesHolder(target, translationY1).apply {
            duration = 2000
            // Repeats until cancelAnimations runs.
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    private fun startHandAnimation() {
        val target = pkHandView ?: return
        // Same timing as the background, with a 10 dp peak.
        val translationY2 = PropertyValuesHolder.ofFloat("translationY", 0f, -DensityUtil.dip2px(context, 10f).toFloat(), 0f, -DensityUtil.dip2px(context, 10f).toFloat(), 0f, 0f)
        handAnimator = ObjectAnimator.ofPropertyValuesHolder(target, translationY2).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    private fun startOvalAnimation() {
        val target = pkOvalView ?: return
        // Two fade-in and fade-out cycles in 1600 ms, then transparent for the final 400 ms.
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f, 1f, 0f, 0f)
        ovalAnimator = ObjectAnimator.ofPropertyValuesHolder(target, alpha).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopAnimations() {
        cancelAnimations()
    }

    private fun cancelAnimations() {
        // A stopped animator is left alone; a running one is cancelled and loses its listeners.
        bgAnimator?.takeIf { it.isRunning }?.apply {
            cancel()
            removeAllListeners()
        }
        handAnimator?.takeIf { it.isRunning }?.apply {
            cancel()
            removeAllListeners()
        }
        ovalAnimator?.takeIf { it.isRunning }?.apply {
            cancel()
            removeAllListeners()
        }
    }
}
