/*
 * Hint view variant that only swaps the inflated layout; super.initViews() still looks up the base
 * hint view IDs and wires the avatar click, so that layout needs the same IDs.
 */
package com.cyvozo.gift.fullscreen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvozo.gift.R;

public class CreaterSpineGiftHintView extends SpineGiftHintView {

    public CreaterSpineGiftHintView(Context context) {
        super(context);
    }

    public CreaterSpineGiftHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_spine_hint_creater;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }
}
