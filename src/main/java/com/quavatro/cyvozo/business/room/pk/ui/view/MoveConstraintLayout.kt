/*
 * Lets a finger drag the layout's first child and then animates it to the left edge, keeping it
 * between the status bar and a bottom limit. `dispatchTouchEvent` records the down position and
 * tells the parent whether to keep out, based on `shouldHandleTouch`. `onInterceptTouchEvent`
 * takes over a gesture once it has moved more than 5 dp, if that hook agrees. `onTouchEvent` moves
 * the child by the finger's raw displacement, and on release starts `MoveAnimator`. The base hook
 * always returns false, so this class neither intercepts nor keeps a gesture unless a subclass
 * overrides `shouldHandleTouch`.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils
import com.quavatro.cyvozo.utils.dpToPx

/**
 * 第一个子View可以被手指拖动的布局，松手后子View会吸附到左侧并限制在屏幕范围内
 */
open class MoveConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    // 记录手指按下时的位置
    private var downRawX = 0f
    private var downRawY = 0f

    // 记录手指按下时子View的位置
    private var downViewX = 0f
    private var downViewY = 0f

    // 拦截判断时按下的位置
    private var interceptDownX = 0f
    private var interceptDownY = 0f

    /**
     * Created on first use. A single instance is shared by the release snap and `moveToY`.
     */
    private val moveAnimator: MoveAnimator by lazy { MoveAnimator() }
    private val screenHeight: Int by lazy { DensityUtil.getScreenHeight(context) }
    private val statusBarHeight: Int by lazy { StatusBarUtils.getStatusBarHeight(this.context) }

    /**
     * A new touch cancels any running snap so the animation does not fight the finger. The return
     * value decides whether this view keeps receiving the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                recordDown(event)
                moveAnimator.stop()
            }
            MotionEvent.ACTION_UP -> adjustPosition()
            MotionEvent.ACTION_MOVE -> onMove(event)
        }
        return shouldHandleTouch(event)
    }

    /**
     * Uses local coordinates against the down point. A move of (3 dp, 4 dp) is exactly 5 dp and
     * does not pass the strict `>` threshold.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            val action = event.action
            if (action == MotionEvent.ACTION_DOWN) {
                interceptDownX = event.x
                interceptDownY = event.y
            } else if (action == MotionEvent.ACTION_MOVE
                && distance(event.x - interceptDownX, event.y - interceptDownY) > 5.dpToPx()) {
                // 移动超过阈值后交给子类决定是否拦截
                return shouldHandleTouch(event)
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Runs for every event before children see it. Recording the down here keeps the start
        // point known even when a child consumes the DOWN and the gesture is only intercepted
        // later.
        parent?.requestDisallowInterceptTouchEvent(shouldHandleTouch(event))
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            recordDown(event)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Euclidean length of the offset; it is open so a subclass can change how the threshold
     * distance is measured.
     */
    open fun distance(dx: Float, dy: Float): Float {
        return Math.sqrt((dx * dx).toDouble() + dy.toDouble() * dy.toDouble()).toFloat()
    }

    /**
     * Example: the child was at x=100 and the finger moved from rawX 300 to 340, so x becomes 140.
     * Raw coordinates keep the delta stable while the view itself moves.
     */
    private fun onMove(event: MotionEvent) {
        getChildAt(0)?.apply {
            x = downViewX + event.rawX - downRawX
            y = downViewY + event.rawY - downRawY
        }
    }

    /**
     * With no child nothing is recorded, and the previous values stay.
     */
    private fun recordDown(event: MotionEvent) {
        getChildAt(0)?.let {
            downViewX = it.x
            downViewY = it.y
            downRawX = event.rawX
            downRawY = event.rawY
        }
    }

    // 松手后吸附到左侧，并限制在状态栏和底部区域之间
    private fun adjustPosition() {
        val childView = getChildAt(0) ?: return
        var y = childView.y
        if (y < statusBarHeight) {
            y = statusBarHeight.toFloat()
        }
        // Reserves 53 dp, the navigation bar and the subclass's bottom offset below the child's
        // top edge.
        val maxY = screenHeight - getBottomOffset() - 53.dpToPx() - DensityUtil.getNavigationBarHeight(context)
        val needY = if (y > maxY) maxY else y
        moveAnimator.start(0f, needY)
    }

    /**
     * Keeps the current x and animates only toward the requested y.
     */
    fun moveToY(y: Float) {
        getChildAt(0)?.let {
            moveAnimator.start(it.x, y)
        }
    }

    private fun offsetChild(dx: Float, dy: Float) {
        getChildAt(0)?.apply {
            x += dx
            y += dy
        }
    }

    /**
     * Single hook consulted by dispatch, interception and `onTouchEvent`.
     */
    protected open fun shouldHandleTouch(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * Extra pixels a subclass can keep free at the bottom when the child is clamped.
     */
    open fun getBottomOffset(): Float {
        return 0f
    }

    /**
     * Each step closes a fraction of the remaining gap equal to elapsed time over 500 ms. Example:
     * at 100 ms the progress is 0.2, so a child 200 px away moves 40 px. At progress 1 the child
     * lands exactly on the target.
     */
    inner class MoveAnimator : Runnable {
        private var targetX = 0f
        private var targetY = 0f
        private var startTime = 0L
        private val mainHandler = Handler(Looper.getMainLooper())

        fun start(x: Float, y: Float) {
            targetX = x
            targetY = y
            startTime = System.currentTimeMillis()
            mainHandler.post(this)
        }

        override fun run() {
            // 已经从窗口移除时不再继续动画
            if (rootView?.parent == null) {
                return
            }
            val childView = getChildAt(0) ?: return
            val progress = Math.min(1.0f, (System.currentTimeMillis() - startTime) / 500.0f)
            val dx = (targetX - childView.x) * progress
            val dy = (targetY - childView.y) * progress
            offsetChild(dx, dy)
            // Re-posts itself on the main looper until 500 ms have passed.
            if (progress < 1) {
                mainHandler.post(this)
            }
        }

        /**
         * Removes any pending step; called on each new touch-down.
         */
        fun stop() {
            mainHandler.removeCallbacks(this)
        }
    }
}
