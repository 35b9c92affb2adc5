/*
 * Subclasses SmartRefreshLayout with the three usual view constructors, each of which forwards to
 * the parent and then calls init. It also declares a dragRatio field that starts at 0.
 */
package com.quavatro.cyvozo.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class InkeSmartRefreshLayout extends SmartRefreshLayout {

    private float dragRatio = 0.0f;

    public InkeSmartRefreshLayout(Context context) {
        super(context);
        init();
    }

    public InkeSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InkeSmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass constructor in every construction path, so the parent's state
     * already exists when this body executes.
     */
    private void init() {
    }
}
