/*
 * Draws a four-sided shape that is square on the left and top, with the bottom-right corner pulled
 * 10 dp inward. The shape is filled with a diagonal gradient between two fixed colors that spans
 * the measured size.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.quavatro.cyvozo.utils.dpToPx

class PkProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : View(context, attrs, defStyleAttr) {
    private val paint: Paint by lazy { Paint() }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The path and gradient are rebuilt on every draw, so they follow size changes without
        // extra state.
        Path().apply {
            moveTo(0.0f,0.0f)
            lineTo(width.toFloat(),0.0f)
            lineTo(width.toFloat()-10.0f.dpToPx(),height.toFloat())
            lineTo(0.0f,height.toFloat())
            close()
        }.let {
            // The gradient runs from the top-left to the bottom-right corner; MIRROR tiling only
            // matters outside that span.
            LinearGradient(
                0.0f,
                0.0f,
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                Color.parseColor("#FF93C4"),
                Color.parseColor("#FF6D7A"),
                Shader.TileMode.MIRROR
            ).also { shader ->
                paint.shader = shader
            }
            canvas?.drawPath(it, paint)
        }
    }
}
