/*
 * Row of page-indicator views. setCount rebuilds one child per page from a layout, gives each
 * child its own copy of the indicator drawable and sizes it to the drawable's intrinsic size.
 * setSelectedIndex marks only the child at the given index as selected, so a state-list drawable
 * can show the current page. onMeasure forces every child to the intrinsic size. The drawable and
 * margin come from indicator attributes, with the dimens_dip_5 resource as the fallback margin.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.base.ui.R;

public class SlidingIndicator extends LinearLayout {
    private LayoutInflater inflater;
    private View[] indicatorViews;
    /**
     * Replaced by the indicator_drawable attribute or by setIndicatorDrawable; each child receives
     * a copy made from it, not this instance.
     */
    private Drawable indicatorDrawable = new ColorDrawable();
    private int margin = 0;
    private int defaultMargin = 0;
    private int count;
    private int selectedIndex;

    public SlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.indicator);
        Drawable indDrawable = ta.getDrawable(R.styleable.indicator_indicator_drawable);
        if (indDrawable != null) {
            this.indicatorDrawable = indDrawable;
        }
        /* 间隔 */
        margin = (int) ta.getDimension(R.styleable.indicator_indicator_margin, 0);
        defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_5);
        // A margin of 0, whether read from XML or missing, falls back to defaultMargin, so an
        // explicit zero margin cannot be set here.
        if (margin == 0) {
            margin = defaultMargin;
        }

        inflater = LayoutInflater.from(context);
        ta.recycle();
        this.setOrientation(HORIZONTAL);
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        if (indicatorDrawable != null) {
            this.indicatorDrawable = indicatorDrawable;
        }
    }

    /**
     * synchronized keeps count and indicatorViews consistent with setSelectedIndex; the view calls
     * inside still have to happen on the UI thread.
     */
    public synchronized void setCount(int count) {
        this.count = count;
        removeAllViews();
        // The sizes are read once per rebuild, so setIndicatorDrawable must be called before
        // setCount for a new drawable to take effect.
        final int w = indicatorDrawable.getIntrinsicWidth();
        final int h = indicatorDrawable.getIntrinsicHeight();

        indicatorViews = new View[this.count];
        for (int i = 0; i < this.count; i++) {
            indicatorViews[i] = inflater.inflate(R.layout.img_gallery_indicator, null);
            // newDrawable gives each child its own drawable, so one child's selected state does
            // not change the others.
            indicatorViews[i].setBackgroundDrawable(indicatorDrawable.getConstantState()
                    .newDrawable());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.width = w;
            lp.height = h;
            // Example: with a 10 px margin and three 8 px dots, the row is 3 × (8+20) = 84 px
            // wide.
            lp.setMargins(margin, 0, margin, 0);
            lp.gravity = Gravity.CENTER_VERTICAL;
            addView(indicatorViews[i], lp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal LinearLayout pass, each child is measured again at exactly the
        // drawable's size, overriding what its inflated layout asked for; the size set by super
        // for this view is kept.
        int count = getChildCount();

        final int w = indicatorDrawable.getIntrinsicWidth();
        final int h = indicatorDrawable.getIntrinsicHeight();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    public synchronized void setSelectedIndex(int index) {
        this.selectedIndex = index;
        boolean isSelected = false;
        // An index outside 0 to count-1 leaves every view unselected; before setCount, count is 0
        // and the loop does nothing.
        for (int i = count - 1; i >= 0; i--) {
            isSelected = selectedIndex == i;
            if (indicatorViews[i] != null)
                indicatorViews[i].setSelected(isSelected);
        }
    }
}
