/*
 * Shows an inflated tip layout whose background and hand views bob up and down in an endless loop.
 * startAnimations builds one ObjectAnimator per view and keeps it in a field, so that
 * stopAnimations can cancel it later. Both animators run the same 2000 ms cycle, so when started
 * together they move in step. If either view is missing from the layout, only that view's
 * animation is skipped.
 */
package com.quavatro.cyvozo.business.room.ui.tip

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil

/**
 * 游戏房设置提示内容View
 */
class GameRoomSetTipContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Held only so that cancelAnimations can reach the running animator; it stays null until
     * startAnimations runs.
     */
    private var bgAnimator: ObjectAnimator? = null
    private var handAnimator: ObjectAnimator? = null
    private var bgView: View? = null
    private var handView: View? = null

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_game_room_tip_set, this)

        // If the layout lacks one of these ids, the lookup gives null and the matching start
        // method returns early.
        bgView = findViewById(R.id.tv_pk_bg)
        handView = findViewById(R.id.iv_pk_hand)
    }

    /**
     * 启动动画
     */
    fun startAnimations() {
        startBgAnimation()
        startHandAnimation()
    }

    /**
     * 启动背景上下移动动画
     * 效果：0 → 7dp → 0 → 7dp → 0 → 停顿
     */
    private fun startBgAnimation() {
        val bgAnimator = bgView ?: return
        // Six keyframes spread evenly over 2000 ms give five 400 ms legs: down, up, down, up, then
        // a 0 to 0 leg that holds still before the loop repeats.
        val propertyValuesHolder = PropertyValuesHolder.ofFloat(
            "translationY",
            0f,
            DensityUtil.dpToPx(context, 7f).toFloat(),
            0f,
            DensityUtil.dpToPx(context, 7f).toFloat(),
            0f,
            0f
        )
        this.bgAnimator = ObjectAnimator.ofPropertyValuesHolder(bgAnimator, propertyValuesHolder).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    /**
     * 启动手指上下移动动画
     * 效果：0 → 10dp → 0 → 10dp → 0 → 停顿
     */
    private fun startHandAnimation() {
        val handAnimator = handView ?: return
        // Uses the same timing as the background but travels 10 dp instead of 7 dp, so the hand
        // moves further on each bob.
        val propertyValuesHolder = PropertyValuesHolder.ofFloat(
            "translationY",
            0f,
            DensityUtil.dpToPx(context, 10f).toFloat(),
            0f,
            DensityUtil.dpToPx(context, 10f).toFloat(),
            0f,
            0f
        )
        this.handAnimator = ObjectAnimator.ofPropertyValuesHolder(handAnimator, propertyValuesHolder).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }


    /**
     * 停止动画
     */
    fun stopAnimations() {
        cancelAnimations()
    }


    /**
     * 取消所有动画
     */
    private fun cancelAnimations() {
        // An animator that is not running is left alone; a running one is cancelled and its
        // listeners are dropped.
        bgAnimator?.run {
            if (isRunning) {
                cancel()
                removeAllListeners()
            }
        }
        handAnimator?.run {
            if (isRunning) {
                cancel()
                removeAllListeners()
            }
        }
    }
}
