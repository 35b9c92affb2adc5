/*
 * Serves as a ValueAnimator evaluator that maps an animation fraction to a point on a quadratic
 * Bezier curve through the start value, the end value and the fixed control point.
 */
package com.quavatro.cyvozo.business.audio.union

import android.animation.TypeEvaluator
import android.graphics.PointF

/**
 * 贝塞尔曲线的evalator
 * */
class BezierPointEvaluator(private val control: PointF) : TypeEvaluator<PointF>
{
    /**
     * One shared instance is returned by every call, and the next evaluation overwrites it.
     */
    private val resultPoint = PointF()

    override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF
    {
        return interpolate(fraction, startValue, endValue)
    }

    fun interpolate(fraction: Float, startValue: PointF, endValue: PointF): PointF
    {
        return computeBezierPoint(startValue, endValue, control, fraction)
    }

    /**
     * 计算贝塞尔曲线上的任意一点
     * @param t 位置, 0 - 1
     * */
    private fun computeBezierPoint(start: PointF, end: PointF, control: PointF, t: Float): PointF
    {
        val tmp = 1 - t
        // With t 0.5, start 0, control 10 and end 20, this gives 0.25*0 + 0.5*10 + 0.25*20 = 10.
        resultPoint.x = tmp * tmp * start.x + 2 * t * tmp * control.x + t * t * end.x
        resultPoint.y = tmp * tmp * start.y + 2 * t * tmp * control.y + t * t * end.y
        return resultPoint
    }
}
