/*
 * Linear custom view that inflates layout_volume_mute_tip through its base class and adds no
 * behaviour of its own. Both constructors delegate to the base, and initViews does nothing.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;

public class VolumeMuteTipView extends CustomBaseViewLinear {

    public VolumeMuteTipView(Context context) {
        super(context);
    }

    public VolumeMuteTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected int getLayoutId() {
        return R.layout.layout_volume_mute_tip;
    }

    @Override protected void initViews() {

    }
}
