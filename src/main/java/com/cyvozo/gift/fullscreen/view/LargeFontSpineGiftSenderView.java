/*
 * Sender banner variant that only swaps the inflated layout; super.initViews() still looks up the
 * base sender view IDs, and showGift uses those views, so that layout needs them.
 */
package com.cyvozo.gift.fullscreen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvozo.gift.R;

public class LargeFontSpineGiftSenderView extends SpineGiftSenderView {

    public LargeFontSpineGiftSenderView(Context context) {
        super(context);
    }

    public LargeFontSpineGiftSenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.largefont_gift_spine_sender;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }
}
