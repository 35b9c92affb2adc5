/*
 * Hosts one PagerNavigator and forwards the pager's scroll, selection and scroll-state callbacks
 * to it, dropping them while none is set. Swapping the navigator detaches the old one, clears the
 * children and adds the new one as a full-size child.
 */
package com.quavatro.cyvozo.business.main.topbar.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout {
    private PagerNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each of the three forwarding methods is a pass-through guarded by a null check.
     */
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    /**
     * 获取页导航器对象
     */
    public PagerNavigator getNavigator() {
        return navigator;
    }

    /**
     * 设置页导航器对象
     */
    public void setNavigator(PagerNavigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        // The old navigator is told it is detached before its view is removed.
        if (this.navigator != null) {
            this.navigator.onDetachedFromIndicator();
        }
        this.navigator = navigator;
        removeAllViews();
        // Only a navigator that is a View is added and told it is attached, and only after
        // addView. A non-View navigator still receives the forwarded callbacks.
        if (this.navigator instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) this.navigator, lp);
            this.navigator.onAttachedToIndicator();
        }
    }
}
