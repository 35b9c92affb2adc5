/*
 * Draws a single rounded bar under a row of pager titles, and the bar slides and recolors as the
 * pager scrolls. setDataList supplies the bounds of each title. onPageScrolled picks the current
 * and next entries, computes the bar's edges for the chosen mode, interpolates between them by the
 * scroll offset, builds a gradient from the matching color pairs and invalidates. onDraw then
 * fills the stored rect with that gradient. Until data is set, scroll events do nothing and the
 * bar stays an empty rect.
 */
package com.quavatro.cyvozo.business.main.topbar.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.business.main.topbar.support.ArgbEvaluator;
import com.quavatro.cyvozo.business.main.topbar.support.PositionData;
import com.quavatro.cyvozo.business.main.topbar.base.PagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单独一个MagicIndicator的指示器
 */
public class AlonePagerIndicator extends View implements PagerIndicator {

    /**
     * Distance the bar is lifted above the bottom edge of the view.
     */
    private float yOffset;
    /**
     * Inset applied inward on both sides in modes 0 and 1; mode 2 ignores it.
     */
    private float xOffset;
    private Paint paint;
    private float lineHeight;
    private float lineWidth;
    private List<PositionData> dataList;
    private float roundRadius;
    /**
     * One of 0, 1 or 2, as checked in setMode; it starts at 0.
     */
    private int mode;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    /**
     * Color pairs are picked by page index; an empty list means no gradient is built.
     */
    private List<ColorPair> colors = new ArrayList<>();
    /**
     * Written by onPageScrolled and read by onDraw.
     */
    private RectF rect = new RectF();
    /**
     * Stays null until a scroll with colors builds it, and the bar is drawn with no shader until
     * then.
     */
    LinearGradient gradient;


    public AlonePagerIndicator(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // Default bar thickness and exact-mode width, taken from 3 and 20 dp.
        lineHeight = DensityUtil.dp2px(context, 3.0F);
        lineWidth = DensityUtil.dp2px(context, 20.0F);
        // Without this the view can skip onDraw, so the bar would never appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is applied at draw time, so the gradient built by the latest onPageScrolled
        // is used.
        paint.setShader(gradient);
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
        Log.i("AlonePagerIndicator", "onDraw: " + paint.getShader());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        // 计算指示器位置
        int current = Math.min(dataList.size() - 1, position);
        // Both indexes are clamped to the last entry. On the last page current and next are the
        // same entry, so the bar stays still.
        int next = Math.min(dataList.size() - 1, position + 1);
        PositionData currentData = dataList.get(current);
        PositionData nextData = dataList.get(next);

        float leftX;
        float nextLeftX;
        float rightX;
        float nextRightX;

        if (mode == 0) { // match_edge
            leftX = currentData.left + xOffset;
            nextLeftX = nextData.left + xOffset;
            rightX = currentData.right - xOffset;
            nextRightX = nextData.right - xOffset;
        } else if (mode == 1) { // wrap_content
            leftX = currentData.contentLeft + xOffset;
            nextLeftX = nextData.contentLeft + xOffset;
            rightX = currentData.contentRight - xOffset;
            nextRightX = nextData.contentRight - xOffset;
        } else {// exactly
            // Exact mode centers a bar of lineWidth on the title: with left 100, width() 60 and
            // lineWidth 20, the bar runs from 120 to 140.
            leftX = currentData.left + (currentData.width() - lineWidth) / 2;
            nextLeftX = nextData.left + (nextData.width() - lineWidth) / 2;
            rightX = currentData.left + (currentData.width() + lineWidth) / 2;
            nextRightX = nextData.left + (nextData.width() + lineWidth) / 2;
        }

        // Each edge has its own interpolator, so a non-linear pair can stretch the bar mid-scroll.
        // With linear ones at offset 0.5, the left edge sits halfway between leftX and nextLeftX.
        rect.left = leftX + (nextLeftX - leftX) * startInterpolator.getInterpolation(positionOffset);
        rect.right = rightX + (nextRightX - rightX) * endInterpolator.getInterpolation(positionOffset);
        // The bar is lineHeight tall, and its bottom sits yOffset above the bottom of the view.
        rect.top = getHeight() - lineHeight - yOffset;
        rect.bottom = getHeight() - yOffset;

        if (colors != null && colors.size() > 0) {
            // Pairs wrap by index modulo the list size, so 2 pairs alternate across pages. The
            // next pair is not clamped like nextData, so on the last page the color still blends
            // toward the following pair.
            ColorPair currentColor = colors.get(Math.abs(position) % colors.size());
            ColorPair nextColor = colors.get(Math.abs(position + 1) % colors.size());
            int leftColor = currentColor.getStartColor();
            int rightColor = currentColor.getEndColor();

            int leftColorSelect = nextColor.getStartColor();
            int rightColorSelect = nextColor.getEndColor();

            // Each end of the gradient blends from the current pair to the next pair by
            // positionOffset.
            leftColor = ArgbEvaluator.evaluate(positionOffset, leftColor, leftColorSelect);
            rightColor = ArgbEvaluator.evaluate(positionOffset, rightColor, rightColorSelect);
            // The gradient runs diagonally across the rect, from its top-left to its bottom-right
            // corner.
            gradient = new LinearGradient(rect.left, rect.top, rect.right, rect.bottom, leftColor,
                    rightColor, Shader.TileMode.CLAMP);

        }

        // Schedules onDraw, so the new rect and gradient are painted.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void setDataList(List<PositionData> dataList) {
        // The list is kept as given and read on every scroll event.
        this.dataList = dataList;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public int getMode() {
        return mode;
    }

    /**
     * 设置指示器的模式<br>
     * 0.指示器宽度等于title的宽度
     * <br>
     * 1.指示器宽度等于title内容的宽度
     * <br>
     * 2.指示器宽度固定
     *
     * @param mode 上面三种的一种
     */
    public void setMode(int mode) {
        // Any other value throws, and the current mode is left unchanged.
        if (mode == 2 || mode == 0 || mode == 1) {
            this.mode = mode;
        } else {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public List<ColorPair> getColors() {
        return colors;
    }

    public void setColors(ColorPair... colors) {
        // Arrays.asList returns a fixed-size list backed by the passed array.
        this.colors = Arrays.asList(colors);
    }

    public void setColors(List<ColorPair> colors) {
        this.colors = colors;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        // A null interpolator falls back to linear, so onPageScrolled never receives null.
        if (this.startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
        // Same null fallback as the start interpolator.
        if (this.endInterpolator == null) {
            this.endInterpolator = new LinearInterpolator();
        }
    }

    /**
     * Start and end colors of the gradient for one page.
     */
    public static class ColorPair {
        private int startColor;
        private int endColor;

        public ColorPair(int startColor, int endColor) {
            this.startColor = startColor;
            this.endColor = endColor;
        }

        public int getStartColor() {
            return startColor;
        }

        public int getEndColor() {
            return endColor;
        }
    }

}
