/*
 * A TextView that paints a pink rounded badge holding a short count near its right edge.
 * setTipsNum turns a number into badge text and sets tipState, which onDraw reads: only state 1
 * draws the badge, after the normal text so it sits on top. The paints and badge size are built in
 * every constructor.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;

/**
 * 自定义Api数字提醒TextView
 */
public class NumTipTextView extends TextView {

    private Paint backgroundPaint;
    private int badgeSize;
    private String tipText;
    private Paint textPaint;
    public int tipState = 0;// 0没信息，1，有新信息，2查看了信息

    public NumTipTextView(Context context) {
        super(context);
        initPaints();
    }

    public NumTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NumTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // States 0 and 2 draw only the plain text.
        if (tipState == 1) {
            if (null == backgroundPaint || null == textPaint) {
                initPaints();
            }
            drawBadge(canvas);
        }
    }

    private void initPaints() {
        // 初始化背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#F7529E"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStyle(Style.FILL);
        // 初始化文本画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setFilterBitmap(false);
        textPaint.setDither(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(DensityUtil.spToPx(getContext(), 9.0F));
        // The colour is read through ContextUtils's context, not this view's context.
        textPaint.setColor(ContextUtils.getContext().getResources().getColor(R.color.inke_color_12));

        badgeSize = DensityUtil.dpToPx(getContext(), 15.0F);// 将15dp转换成实际像素点数值
    }

    public void setTipsNum(int tips) {
        String tipText = "";
        // Counts above 99 show a fixed string resource, 1 to 99 show the number, and zero or
        // negatives give empty text.
        if (tips > 0) {
            if (tips > 99) {
                tipText = ContextUtils.getContext().getString(R.string.sixin_unread);
            } else {
                tipText = tips + "";
            }
        }
        this.tipText = tipText;
        if (!TextUtils.isEmpty(this.tipText)) {
            tipState = 1;
            invalidate();
        } else {
            // Empty text moves to state 2, which hides the badge.
            tipState = 2;
            invalidate();
        }
    }

    private void drawBadge(Canvas canvas) {
        int left = getWidth();
        int top = getHeight();
        // The badge starts where the right padding begins and spans badgeSize to the right,
        // centred on a third of the height. With width 200, height 90, padding 40 and badgeSize 45
        // it spans x 160 to 205 and y 8 to 52, since halves use integer division.
        RectF rectF = new RectF(left - getPaddingRight(), top / 3 - badgeSize / 2, left - getPaddingRight() + badgeSize, top / 3 + badgeSize / 2);
        // A radius of half the size rounds the ends into a pill or circle.
        canvas.drawRoundRect(rectF, badgeSize / 2, badgeSize / 2, backgroundPaint);
        FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Subtracting the font's top and bottom offsets from the rect's edges centres the glyphs
        // vertically inside the badge.
        int baseline = (int) ((rectF.bottom + rectF.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2);
        canvas.drawText(tipText, rectF.centerX(), baseline, textPaint);
    }
}
