/*
 * Draws a thin ring, a centred rounded square and a thick arc that sweeps clockwise from the top,
 * timed as a 30-second countdown. startProgressAnimation builds the ValueAnimator on first use and
 * starts it. Each frame stores the animated value in progress, requests a redraw and fires the
 * finish listener once the value reaches maxProgress. Detaching the view cancels the animator. All
 * geometry comes from the view width alone, so the drawing assumes a square view.
 */
package com.quavatro.cyvozo.user.skill.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.quavatro.cyvozo.base.ui.display.DensityUtil

class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val circleStrokeWidth = DensityUtil.dp(context, 0.5f).toFloat()
    private val progressStrokeWidth = DensityUtil.dp(context, 5).toFloat()
    /**
     * Half of 15 dp, because the square spans fillRadius on each side of the centre and so has a
     * side of 15 dp.
     */
    private val fillRadius = DensityUtil.dp(context, 15).toFloat() / 2
    private val cornerRadius = DensityUtil.dp(context, 4.5f).toFloat()

    /**
     * Read only when the lazy animator is first built; with a 30_000 ms duration, one unit of
     * progress equals one second.
     */
    private var maxProgress = 30f

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFF75B3.toInt()
        strokeWidth = circleStrokeWidth
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFF75B3.toInt()
        strokeWidth = progressStrokeWidth
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFFFF75B3.toInt()
        isAntiAlias = true
    }

    private var progress = 0f
    private var onFinishListener: (() -> Unit)? = null
    private val progressAnimator by lazy {
        ValueAnimator.ofFloat(0f, maxProgress).apply {
            duration = 30_000
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as? Float ?: 0f
                postInvalidate()
                // A run that completes ends on fraction 1, which gives exactly maxProgress, so the
                // listener fires once; a cancelled run never reaches it and the listener does not
                // fire.
                if (progress == maxProgress) {
                    onFinishListener?.invoke()
                }
            }
        }
    }

    /**
     * 进度条时长结束回调
     */
    fun setOnFinishListener(listener: (() -> Unit)?) {
        onFinishListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 以宽度计算中心点，横纵方向共用
        val centerX = width / 2
        // The radius is pulled in by half the thick stroke so the arc stays inside the view. For
        // example, width 100 px and stroke 10 px give centre 50, radius 45 and an outer arc edge
        // at 50.
        val circleRadius = centerX - (progressStrokeWidth / 2)

        // 圆环
        canvas.drawCircle(centerX.toFloat(), centerX.toFloat(), circleRadius, circlePaint)

        // 圆角方块
        canvas.drawRoundRect(RectF(centerX - fillRadius, centerX - fillRadius, centerX + fillRadius, centerX + fillRadius), cornerRadius, cornerRadius, fillPaint)

        // 进度圆弧
        if (progress >= 0) {
            // 270° is twelve o'clock and the sweep is 360 * progress / maxProgress; progress 7.5
            // of 30 gives 90°, a clockwise quarter.
            canvas.drawArc(RectF(centerX - circleRadius, centerX - circleRadius, centerX + circleRadius, centerX + circleRadius), 270f, 360 * progress / maxProgress, false, progressPaint)
        }
    }

    @Synchronized
    fun startProgressAnimation() {
        progressAnimator.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelled before super so that no further update frames invalidate a view that has left
        // the window.
        progressAnimator.cancel()
        super.onDetachedFromWindow()
    }
}
