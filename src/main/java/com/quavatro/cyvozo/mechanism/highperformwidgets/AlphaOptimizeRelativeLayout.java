package com.quavatro.cyvozo.mechanism.highperformwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children do not overlap, so fading it needs no offscreen layer.
 */
public class AlphaOptimizeRelativeLayout extends RelativeLayout {

    public AlphaOptimizeRelativeLayout(Context context) {
        super(context);
    }

    public AlphaOptimizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
