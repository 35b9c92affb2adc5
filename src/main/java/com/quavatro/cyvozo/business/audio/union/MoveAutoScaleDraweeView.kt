/*
 * A drawee view whose setter copies a PointF into the view's x and y, so a point-valued animation
 * can position it.
 */
package com.quavatro.cyvozo.business.audio.union

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet

import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView

class MoveAutoScaleDraweeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AutoScaleDraweeView(context, attrs, defStyle)
{

    fun setMPointF(pointF: PointF)
    {
        // Setting x and y changes the translation relative to the layout position.
        x = pointF.x
        y = pointF.y
    }
}
