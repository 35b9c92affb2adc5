/*
 * A pager whose height follows its content. Each measure pass measures the page tagged with the
 * current item index, or every child when no such page is found, with unbounded height. It then
 * forces the pager to exactly the recorded maxHeight.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;

public class WrapContentHeightViewPager extends InkeViewPager {

    private int maxHeight = 0;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();
        View child = null;
        // The tag is compared as a boxed Integer, so a page is found only if it was tagged with
        // its position.
        View views = findViewWithTag(getCurrentItem());
        if (views != null) {
            views.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = views.getMeasuredHeight();
            int minHeight = DensityUtil.dip2px(getContext(), 5f);
            // Heights of 5dp or less are ignored. At density 3, a page measuring 10px keeps the
            // previous maxHeight.
            if (height > minHeight) {
                maxHeight = height;
            }
        } else {

            for (int i = 0; i < count; i++) {
                child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                // This fallback only ever raises maxHeight, so the pager never shrinks through
                // this path.
                if (h > maxHeight) {
                    maxHeight = h;
                }
            }
        }
        // maxHeight stays 0 until some measurement raises it, which would give the pager zero
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }
}
