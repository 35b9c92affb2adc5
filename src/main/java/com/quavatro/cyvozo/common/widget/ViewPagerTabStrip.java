/*
 * Row of tab views that draws an indicator line under the selected child and slides it toward the
 * neighbouring tab as onPageScrolled reports pager movement. onDraw takes the line from the
 * current tab's bounds and narrows it to underlineWidth or drawableWidth. It then blends the line
 * with the neighbour's by positionOffset and optionally applies a gradient, rounded ends and tab
 * scaling. For the tab at specialIndex, a strip in the background colour is drawn over its whole
 * width after the indicator. Apart from the colour setters, which also update their Paint, the
 * setters only store values for the next draw.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.quavatro.cyvozo.common.R;

public class ViewPagerTabStrip extends LinearLayout {

    /**
     * Colour comes from underlineColor; its shader is replaced or cleared on every draw.
     */
    private final Paint indicatorPaint;
    private final Paint backgroundPaint;

    private int underlineThickness;
    private int currentPosition;
    private int neighborIndex; // 相邻点
    private int backgroundColor;
    private int underlineColor;

    private float positionOffset;
    /**
     * -1 from the constructor matches no child index, so no tab is special until setSpecialIndex
     * is called.
     */
    private int specialIndex;
    private int type = 0;  // 1: 绘制下划线时，会去除文字padding
    private boolean roundRect; // true: 为圆角,false:为直角,默认为false;
    private int underlineWidth; // 设置下划线宽度
    private float scale;
    private boolean needScale;
    private int drawableWidth = 0;

    private boolean gradientEnabled = false; // 是否需要渐变色,默认不需要
    private int gradientStartColor;
    private int gradientEndColor;
    private int marginBottom=0;

    public ViewPagerTabStrip(Context context) {
        this(context, null);
    }

    public ViewPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources res = context.getResources();

        underlineThickness = res.getDimensionPixelSize(R.dimen.dimens_dip_2);

        underlineColor = res.getColor(R.color.inke_color_1);
        backgroundColor = res.getColor(R.color.inke_color_29);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(underlineColor);
        indicatorPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        // Runs after backgroundPaint exists because the override below writes to it.
        this.setBackgroundColor(backgroundColor);
        // ViewGroups start with willNotDraw set; clearing it keeps onDraw, which paints the
        // indicator, being called.
        setWillNotDraw(false);

        marginBottom = 0;
        specialIndex = -1;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        this.backgroundColor = color;
        backgroundPaint.setColor(color);
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        indicatorPaint.setColor(color);
    }

    public void setSelectedUnderlineThickness(int underlineThickness) {
        this.underlineThickness = underlineThickness;
    }

    public void setmMarginBottom(int mMarginBottom){
        marginBottom = mMarginBottom;
    }
    /**
     * position is the tab the pager is leaving, and positionOffset is the fraction, 0 to 1, moved
     * toward the next one.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        this.positionOffset = positionOffset;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getChildCount() > 0) {

            // currentPosition must be a valid child index; otherwise getChildAt returns null and
            // the bounds calls fail.
            View currentTab = getChildAt(currentPosition);
            int lineLeft = currentTab.getLeft();
            int lineRight = currentTab.getRight();

            int paddingAdjust = 0;
            if (type == 1) { // 下划线去除文字部分padding
                paddingAdjust = currentTab.getPaddingLeft();
            }

            int[] tempLine = new int[2];
            if (currentPosition == specialIndex) {
                tempLine[0] = currentTab.getLeft();
                tempLine[1] = currentTab.getRight();
            }

            int adjust = 0;
            // Centres a fixed-width line: a tab 120 wide with no padding trim and underlineWidth
            // 40 gives adjust 40 and a line from left + 40 to right - 40. With type 1 the padding
            // is kept here and removed again when the rect is built.
            if (underlineWidth != 0) {  // lineleft = centerX - width / 2
                adjust = (currentTab.getWidth() -  paddingAdjust * 2 - underlineWidth) / 2;
                lineLeft += adjust;
                lineRight -= adjust;
            }

            if (currentPosition == specialIndex && drawableWidth != 0) {
                // Adds back the earlier narrowing so the line ends drawableWidth wide: with the
                // numbers above and drawableWidth 60, adjust is (120 - 60 - 80) / 2 = -10,
                // widening 40 to 60.
                adjust = (currentTab.getWidth() - paddingAdjust * 2 - drawableWidth - adjust * 2) / 2;
                lineLeft += adjust;
                lineRight -= adjust;
            }

            View neighbour = null;
            int[] tempNeighLine = new int[2];

            boolean isRtl = isRtl();
            boolean needNeighbour;
            if (isRtl) {
                needNeighbour = currentPosition > 0;
            } else {
                needNeighbour = currentPosition < getChildCount() - 1;
            }
            // The neighbour lies in the scroll direction, at index - 1 in RTL and + 1 otherwise,
            // and is used only when the offset is positive and such a tab exists.
            if (positionOffset > 0f && needNeighbour) {
                int step = isRtl ? -1 : 1;
                neighbour = getChildAt(neighborIndex = currentPosition + step);
                int nextLineLeft = neighbour.getLeft();
                int nextLineRight = neighbour.getRight();

                if (neighborIndex == specialIndex) {
                    tempNeighLine[0] = neighbour.getLeft();
                    tempNeighLine[1] = neighbour.getRight();
                }

                int nextAdjust = 0;
                if (underlineWidth != 0) {
                    nextAdjust = (neighbour.getWidth() - paddingAdjust * 2 - underlineWidth) / 2;
                    nextLineLeft += nextAdjust;
                    nextLineRight -= nextAdjust;
                }

                if (neighborIndex == specialIndex && drawableWidth != 0) {
                    int drawableAdjust = (neighbour.getWidth() - paddingAdjust * 2 - drawableWidth - nextAdjust * 2) / 2;
                    nextLineLeft += drawableAdjust;
                    nextLineRight -= drawableAdjust;
                }

                // Linear blend of the two lines: offset 0.25, current left 40 and next left 160
                // give 0.25 * 160 + 0.75 * 40 = 70.
                lineLeft = (int) (positionOffset * nextLineLeft + (1.0f - positionOffset) * lineLeft);
                lineRight = (int) (positionOffset * nextLineRight + (1.0f - positionOffset) * lineRight);
            }

            // The line sits marginBottom above the bottom edge, underlineThickness tall, trimmed
            // by the tab padding when type is 1.
            RectF rect = new RectF(lineLeft + paddingAdjust, getHeight() - marginBottom - underlineThickness, lineRight - paddingAdjust, getHeight()-marginBottom);

            if (gradientEnabled){
                // The shader is set on the shared paint and cleared once the gradient is turned off.
                indicatorPaint.setShader(new LinearGradient(lineLeft + paddingAdjust, getHeight() - marginBottom - underlineThickness,
                    lineRight - paddingAdjust, getHeight() - marginBottom, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR));
            } else {
                indicatorPaint.setShader(null);
            }

            if (roundRect) {
                // Corner radius is half the thickness, giving round ends; integer division makes a
                // 5 px line use 2.
                canvas.drawRoundRect(rect, underlineThickness / 2, underlineThickness / 2, indicatorPaint);
            } else {
                canvas.drawRect(rect, indicatorPaint);
            }

            if (needScale) {
                // At offset 0 the current tab is at 1 and the neighbour at scale, and at offset 1
                // they swap; scale 1.2 and offset 0.5 give both 1.1.
                currentTab.setScaleX(1 + (scale - 1) * positionOffset);
                currentTab.setScaleY(1 + (scale - 1) * positionOffset);
                if (neighbour != null) {
                    neighbour.setScaleX(scale + (1 - scale) * positionOffset);
                    neighbour.setScaleY(scale + (1 - scale) * positionOffset);
                }
            }

            if (currentPosition == specialIndex) {
                // tempLine holds the special tab's unadjusted bounds, so this background strip
                // covers whatever part of the indicator lies within that tab.
                canvas.drawRect(tempLine[0], getHeight() - marginBottom - underlineThickness, tempLine[1], getHeight() - marginBottom, backgroundPaint);
            }
            if (neighborIndex == specialIndex) {
                canvas.drawRect(tempNeighLine[0], getHeight() - marginBottom - underlineThickness, tempNeighLine[1], getHeight() - marginBottom, backgroundPaint);
            }
        }
    }

    private boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public void setSpecialIndex(int specialIndex) {
        this.specialIndex = specialIndex;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDrawableWidth(int drawableWidth) {
        this.drawableWidth = drawableWidth;
    }

    public void setNeedScale(boolean needScale) {
        this.needScale = needScale;
    }

    public void setRoundRect(boolean roundRect) {
        this.roundRect = roundRect;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setUnderlineWidth(int underlineWidth) {
        this.underlineWidth = underlineWidth;
    }

    /**
     * The colours are read only while the gradient is enabled, and the next draw picks them up.
     */
    public void setGradient(boolean gradientEnabled, int gradientStartColor, int gradientEndColor) {
        this.gradientEnabled = gradientEnabled;
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
    }
}
