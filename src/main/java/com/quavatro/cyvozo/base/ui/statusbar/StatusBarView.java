package com.quavatro.cyvozo.base.ui.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that fills the status bar area: as wide as its parent allows and exactly as tall as the
 * status bar.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, StatusBarUtils.getStatusBarHeight(getContext()));
    }
}
