/*
 * Radio group that spreads a fixed number of items evenly across the screen width by setting each
 * child's margins as it is added. The spacing is computed once, in the attribute constructor, from
 * the screen width, the item count and dp sizes; the one-argument constructor leaves every value
 * at zero.
 */
package com.quavatro.cyvozo.base.ui.RadioGroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;

public class HorizontalAverageRadioGroup extends RadioGroup {
    private int itemCount;
    private float lrMargin;
    private float itemWidth;
    private int itemSpacing;
    private int leftMargin;

    public HorizontalAverageRadioGroup(Context context) {
        super(context);
    }

    public HorizontalAverageRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HorizontalAverageRadioGroup);
        itemCount = attributes.getInteger(R.styleable.HorizontalAverageRadioGroup_itemCount, 0);
        lrMargin = attributes.getFloat(R.styleable.HorizontalAverageRadioGroup_lrMargin, 0);
        itemWidth = attributes.getFloat(R.styleable.HorizontalAverageRadioGroup_itemWidth, 0);
        attributes.recycle();
        // The screen width minus the full lrMargin and all item widths is shared among the
        // itemCount-1 gaps; for example, a 1080px screen, a 60px margin and 4 items of 240px give
        // (1080-60-960)/3 = 20px.
        itemSpacing = (int)(((float) DensityUtil.getScreenWidth(context)-DensityUtil.dp2px(context,lrMargin)-itemCount*(float)(DensityUtil.dp2px(context,itemWidth)))/(itemCount-1));
        // Half of lrMargin becomes the first child's left margin, leaving the other half for the
        // right edge.
        leftMargin = DensityUtil.dp2px(context, lrMargin)/2;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutParams layoutParams = (LayoutParams)params;
        // Every child except the one added at position itemCount-1 gets the gap as its right
        // margin.
        if (getChildCount() != itemCount-1) {
            layoutParams.rightMargin = itemSpacing;
        }
        if (getChildCount() == 0) {
            layoutParams.leftMargin = leftMargin;
        }
        super.addView(child, index, layoutParams);
    }
}
