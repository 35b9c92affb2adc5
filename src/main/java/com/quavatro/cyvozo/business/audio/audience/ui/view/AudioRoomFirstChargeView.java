/*
 * Linear custom view for the chat room's first-recharge entry: it supplies the first-charge layout
 * resource to its base class and sets up no child views.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

/**
 * 聊天室第一次充值
 */
public class AudioRoomFirstChargeView extends CustomBaseViewLinear {

    public AudioRoomFirstChargeView(Context context) {
        super(context);
    }

    public AudioRoomFirstChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRoomFirstChargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hook override that names the layout resource for the base class to use for this view.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_first_charge;
    }

    @Override
    protected void initViews() {

    }
}
