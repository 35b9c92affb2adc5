/*
 * Same queueing and playback as the base view, inflated from the large-font layout; its initViews
 * override only calls super.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;

import com.cyvozo.gift.R;

public class LargeFontEnterRoomEffectsView extends EnterRoomEffectsView {
    public LargeFontEnterRoomEffectsView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_layout_enter_room_effects_large_font;
    }
}
