/*
 * Draws a fixed string in place of the spanned text, optionally in its own colour. The span's
 * width comes from measuring replaceText alone, whatever the length of the covered range. The
 * colour is set on the paint passed in before drawing at the baseline y.
 */
package com.quavatro.cyvozo.business.groupchat.view

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

class ReplacementTextSpan(private val replaceText: String, val horizontalPadding: Int, private val textColor: Int?) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fontMetrics: Paint.FontMetricsInt?): Int {
        return paint.measureText(this.replaceText).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        textColor?.let { paint.color = it }
        canvas.drawText(this.replaceText, x, y.toFloat(), paint)

    }

}
