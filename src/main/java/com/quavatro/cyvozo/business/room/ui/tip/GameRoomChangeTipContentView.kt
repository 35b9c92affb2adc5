/*
 * Inflates a tip layout and loops three 2-second animations on its children: two vertical bounces
 * and a fade pulse. The owning popup calls startAnimations on show and stopAnimations on dismiss;
 * each start builds new animators and keeps them in fields so cancelAnimations can stop them. A
 * child missing from the layout is skipped, so its animation never starts.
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

class GameRoomChangeTipContentView(context: Context?) : RelativeLayout(context) {
    /**
     * Null until initViews; if the layout has no such id it stays null and startBgAnimation
     * returns early.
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
        LayoutInflater.from(context).inflate(R.layout.layout_game_room_tip_change, this)

        pkBgView = findViewById(R.id.tv_pk_bg)
        pkOvalView = findViewById(R.id.iv_pk_oval)
        pkHandView = findViewById(R.id.iv_pk_hand)
    }

    fun startAnimations() {
        startBgAnimation()
        startHandAnimation()
        startOvalAnimation()
    }

    /**
     * 启动背景动画
     */
    private fun startBgAnimation() {
        val target = pkBgView ?: return
        // Six keyframes spread evenly over 2000 ms give five 400 ms steps: up 7 dp, down, up
        // again, down, then 400 ms at rest; negative translationY moves up, so at density 2 the
        // peak is -14 px.
        val translationY1 =
            PropertyValuesHolder.ofFloat("translationY", 0f, -DensityUtil.dip2px(context, 7f).toFloat(), 0f, -DensityUtil.dip2px(context, 7f).toFloat(), 0f, 0f)
        bgAnimator = ObjectAnimator.ofPropertyValuesHolder(target, translationY1).apply {
            duration = 2000
            // Loops until cancelled, so it keeps running until stopAnimations is called.
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    /**
     * 启动手势动画
     */
    private fun startHandAnimation() {
        val target = pkHandView ?: return
        // Same bounce timing as the background, but with a 10 dp peak, so the hand rises higher.
        val translationY2 =
            PropertyValuesHolder.ofFloat("translationY", 0f, -DensityUtil.dip2px(context, 10f).toFloat(), 0f, -DensityUtil.dip2px(context, 10f).toFloat(), 0f, 0f)
        handAnimator = ObjectAnimator.ofPropertyValuesHolder(target, translationY2).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    /**
     * 启动圆形动画
     */
    private fun startOvalAnimation() {
        val target = pkOvalView ?: return
        // Fades in and out twice in 1600 ms, then stays fully transparent for the last 400 ms of
        // each loop.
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

    /**
     * 取消所有动画
     */
    private fun cancelAnimations() {
        // Only running animators are cancelled, and their listeners are cleared.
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
