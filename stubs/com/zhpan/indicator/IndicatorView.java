// Stand-in for BannerViewPager's IndicatorView (com.zhpan.indicator, not served by any registry):
// a row of sliders, one per page, the current one drawn wider and darker. A BannerViewPager the
// view is given to keeps its page count and position up to date.
package com.zhpan.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int pageSize = 0;
    private int currentPosition = 0;
    private float normalWidth;
    private float checkedWidth;
    private float sliderHeight;
    private float sliderGap;
    private int normalColor = Color.parseColor("#8C6C6D72");
    private int checkedColor = Color.parseColor("#8C18171C");

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = Resources.getSystem().getDisplayMetrics().density;
        normalWidth = 8 * density;
        checkedWidth = 8 * density;
        sliderHeight = 8 * density;
        sliderGap = 8 * density;
    }

    /** Number of pages; used by BannerViewPager. */
    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(0, pageSize);
        currentPosition = Math.min(currentPosition, Math.max(0, this.pageSize - 1));
        requestLayout();
        invalidate();
    }

    /** Page shown now; used by BannerViewPager. */
    public void setCurrentPosition(int position) {
        if (position != currentPosition) {
            currentPosition = position;
            invalidate();
        }
    }

    public void setSliderWidth(float normal, float checked) {
        normalWidth = normal;
        checkedWidth = checked;
        requestLayout();
        invalidate();
    }

    public void setSliderHeight(float height) {
        sliderHeight = height;
        requestLayout();
        invalidate();
    }

    public void setSliderGap(float gap) {
        sliderGap = gap;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (pageSize > 0) {
            width = (int) Math.ceil((pageSize - 1) * (normalWidth + sliderGap) + checkedWidth);
        }
        int height = pageSize > 0 ? (int) Math.ceil(sliderHeight) : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Every slider is drawn as a rounded rectangle in one of two fixed colors, and the checked one
     * jumps straight to the new page. The library's IndicatorView also draws circle and dash
     * styles and can move the checked slider along with the page's scroll offset.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (pageSize <= 1) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = sliderHeight / 2f;
        for (int i = 0; i < pageSize; i++) {
            boolean checked = i == currentPosition;
            float width = checked ? checkedWidth : normalWidth;
            rect.set(left, top, left + width, top + sliderHeight);
            paint.setColor(checked ? checkedColor : normalColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            left += width + sliderGap;
        }
    }
}
