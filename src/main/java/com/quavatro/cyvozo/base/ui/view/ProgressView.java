/*
 * Horizontal pill-shaped progress bar with a centred percentage label. onMeasure sizes the
 * background rectangle to the whole view. onDraw paints that rectangle, then a rectangle of the
 * same height whose width is progress times the full width, then the percent text in the middle.
 * Colours and text size come from ProgressView attributes, with defaults when they are missing.
 * setProgress redraws only when the value changes.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;

public class ProgressView extends View {
    /**
     * A fraction where 1.0 fills the bar; until setProgress is called, the bar is drawn a fifth
     * full and labelled 20%. Values outside 0 to 1 are drawn as given.
     */
    private float progress = 0.2f;
    private RectF backgroundRect = new RectF();
    private RectF progressRect = new RectF();
    private Paint barPaint;
    private Paint textPaint = new Paint();
    private int backgroundColor;
    private int progressColor;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int value) {
        super(context, attrs, value);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        backgroundColor = a.getColor(R.styleable.ProgressView_pv_backgroundColor, 0xFFF1F0F6);
        progressColor = a.getColor(R.styleable.ProgressView_pv_progressColor, 0xFFFF75B3);
        // When the attribute is missing, the text size falls back to DensityUtil.sp2px(context,
        // 9).
        float textSize = a.getDimension(R.styleable.ProgressView_pv_textSize, DensityUtil.sp2px(context, 9));
        textPaint.setTextSize(textSize);
        int textColor = a.getColor(R.styleable.ProgressView_pv_textColor, 0x80000000);
        textPaint.setColor(textColor);
        // The values are read into fields and the paint before the TypedArray is recycled, because
        // it must not be used after recycle.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        backgroundRect.left = 0;
        // The rectangle starts at the view's own top-left and is recomputed on every measure pass.
        backgroundRect.right = backgroundRect.left + getMeasuredWidth();
        backgroundRect.top = 0;
        backgroundRect.bottom = backgroundRect.top + getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
    }

    public void setProgress(float progress) {
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    private void drawBackground(Canvas canvas) {
        // A radius of half the height makes the ends fully round; for example, a 20 px tall bar
        // gets a radius of 10.
        float radius = (backgroundRect.bottom - backgroundRect.top) / 2f;
        barPaint.setColor(backgroundColor);
        canvas.drawRoundRect(backgroundRect, radius, radius, barPaint);
    }

    private void drawProgress(Canvas canvas) {
        // progress line
        progressRect.top = backgroundRect.top + 0;
        progressRect.bottom = backgroundRect.bottom - 0;
        progressRect.left = backgroundRect.left + 0;
        // Example: a 200 px wide bar at progress 0.35 is filled up to x=70.
        progressRect.right = backgroundRect.left +
                (backgroundRect.right - backgroundRect.left) * progress;

        float radius = (backgroundRect.bottom - backgroundRect.top) / 2f;
        barPaint.setColor(progressColor);
        canvas.drawRoundRect(progressRect, radius, radius, barPaint);

        // text
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        // The cast truncates, so a progress of 0.999 shows 99%.
        String progressStr = (int) (progress * 100) + "%";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float base = (fm.bottom - fm.top) / 2f - fm.bottom; // "底端-顶端的距离的一半" 减去 "底端", 得出基线移动的位置.
        // Example: with font top -11 and bottom 3, base is 7 - 3 = 4, so the baseline sits 4 px
        // below the centre line and the glyph box is centred vertically.
        float y = backgroundRect.centerY() + base;
        canvas.drawText(progressStr, backgroundRect.centerX(), y, textPaint);
    }
}
