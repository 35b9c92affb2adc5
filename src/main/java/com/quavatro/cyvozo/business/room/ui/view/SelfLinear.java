/*
 * A LinearLayout that takes every touch event away from its children, so the events go to its own
 * onTouchEvent instead.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 拦截所有触摸事件的LinearLayout
 */
public class SelfLinear extends LinearLayout {
    public SelfLinear(Context context) {
        super(context);
    }

    public SelfLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
