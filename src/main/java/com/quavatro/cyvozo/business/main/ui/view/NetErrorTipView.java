/*
 * Horizontal, centered banner that inflates the no-network tip layout and, when tapped anywhere,
 * calls DMGT.openSystemSettings with its context. Its layout id and view setup are handed to the
 * CustomBaseViewLinear base through getLayoutId and initViews.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 网络错误提示view
 */
public class NetErrorTipView extends CustomBaseViewLinear implements View.OnClickListener {

    public NetErrorTipView(Context context) {
        super(context);
    }

    public NetErrorTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetErrorTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.global_no_net_tip;
    }

    @Override
    protected void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.inke_color_73));
        // The whole banner is the click target, so no child view needs its own listener.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DMGT.openSystemSettings(getContext());
    }
}
