/*
 * Holds the context and the four gift wall sub-views, whose public fields are assigned by callers.
 * getSliderContainerId and getBottomViewId return the matching view's id, or -1 while that field
 * is still null, so callers can ask for an id before the view exists.
 */
package com.wellara.chorus.gift.factory;

import android.content.Context;

import com.wellara.chorus.gift.view.bottom.BottomView;
import com.wellara.chorus.gift.view.bottom.ContinueSendView;
import com.wellara.chorus.gift.view.slider.gift.GiftWallSliderContainer;
import com.wellara.chorus.gift.view.top.TopView;

public class GiftWallSubmoduleFactory {

    public GiftWallSliderContainer sliderContainer;
    public TopView topView;
    public BottomView bottomView;
    public ContinueSendView continueSendView;


    public final Context context;

    public GiftWallSubmoduleFactory(Context context) {
        this.context = context;
    }


    public final int getSliderContainerId() {
        if (sliderContainer == null) {
            return -1;
        } else {
            return sliderContainer.getId();
        }
    }

    public final int getBottomViewId() {
        if (bottomView == null) {
            return -1;
        } else {
            return bottomView.getId();
        }
    }

}
