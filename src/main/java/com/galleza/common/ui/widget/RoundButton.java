/*
 * Clips the button to a pill shape. An outline provider supplies a rounded rectangle over the
 * view's current size, and clipping to that outline confines the drawing to it.
 */
package com.galleza.common.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;

/**
 * 圆角按钮：两端为半圆（圆角半径 = 高度的一半），背景按轮廓裁剪
 */
public class RoundButton extends Button {

    public RoundButton(Context context) {
        super(context);
        init();
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Recomputed from the current size whenever the outline is refreshed: at 120 by 48
                // px the radius is 24, giving semicircular ends.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2f);
            }
        });
        // Without this the outline would only shape the shadow; with it, the background and text
        // are clipped as well.
        setClipToOutline(true);
    }
}
