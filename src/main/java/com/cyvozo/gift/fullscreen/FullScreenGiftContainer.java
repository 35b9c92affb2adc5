/*
 * A RelativeLayout whose constructors each run the initView hook and which passes the end of its
 * own view animation on to a presenter supplied through setPresenter.
 */
package com.cyvozo.gift.fullscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FullScreenGiftContainer extends RelativeLayout {

    public FullScreenGiftContainer(Context context) {
        super(context);
        initView();
    }

    public FullScreenGiftContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FullScreenGiftContainer(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void initView() {
    }


    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // The presenter is optional, so the forward is skipped until setPresenter receives a
        // non-null value.
        if (presenter != null) {
            presenter.onAnimationEnd();
        }
    }

    private FullScreenGiftContainerPresenter presenter;

    public void setPresenter(FullScreenGiftContainerPresenter presenter) {
        this.presenter = presenter;
    }

}
