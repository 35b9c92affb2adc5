/*
 * A HorizontalScrollView whose horizontal overscroll limit is fixed at 50dp, converted to pixels
 * once at construction, while the vertical limit passed in by the framework is kept. Only the
 * three-argument constructor hands the superclass a ContextWrapperEdgeEffect; the stored context
 * is always the unwrapped one.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class BouncyHScrollView extends HorizontalScrollView {
    private Context context;
    private int bounceDistance;

    public BouncyHScrollView (Context context) {
        super(context);
        this.context = context;
        initBounceDistance();
    }

    public BouncyHScrollView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBounceDistance();
    }

    public BouncyHScrollView (Context context, AttributeSet attrs, int defStyle) {
        super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
        this.context = context;
        initBounceDistance();
    }

    private void initBounceDistance () {
        // Density 2.0 gives 100 pixels; the cast truncates any fractional result.
        bounceDistance = (int) (context.getResources().getDisplayMetrics().density * 50);
    }

    @Override
    protected boolean overScrollBy (int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
        int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The caller's maxOverScrollX is ignored in favour of bounceDistance.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, bounceDistance, maxOverScrollY, isTouchEvent);
    }
}
