/*
 * ImageSpan that places its drawable vertically by its own arithmetic. getSize reshapes the line's
 * font metrics so the line is as tall as the drawable, and draw translates the canvas to the
 * chosen alignment before drawing.
 */
package com.quavatro.cyvozo.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    /**
     * Constructs an {@link ImageSpan} from a {@link Drawable}.
     *
     * @param drawable
     */
    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x
            , int top, int y, int bottom, Paint paint) {
        //获取Drawable
        Drawable b = getDrawable();
        if (b == null) {
            return;
        }

        //计算y方向的偏移量
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The default case puts the drawable's bottom on the line bottom; baseline alignment then
        // lifts it by the font descent.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fm.descent;
        } else if (mVerticalAlignment == ALIGN_CENTER) {
            // Centers on the midpoint of the text's top and bottom: with y 40, top -30, bottom 8
            // and a 20-pixel drawable, (8 + 40 - 30 + 40) / 2 - 10 gives 19.
            transY = (fm.bottom + y + fm.top + y) / 2 - b.getBounds().bottom / 2;
        }
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Spreads the drawable height around a point a quarter of the font height above the
            // baseline: a 40-pixel drawable and a 48-pixel font give top 8 and bottom 32, so
            // ascent -32 and descent 8.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The width is the bounds' right edge, so the bounds are expected to start at x 0.
        return rect.right;
    }
}
