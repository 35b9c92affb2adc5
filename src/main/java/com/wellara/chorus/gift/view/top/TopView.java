/*
 * A vertical header for the gift wall that inflates its layout into itself and exposes
 * selectGiftContainer, so callers can insert a gift-target view and show or hide it through
 * setSelectGiftViewVisibility.
 */
package com.wellara.chorus.gift.view.top;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellara.chorus.R;

public class TopView extends LinearLayout {
    private FrameLayout expViewContainer;
    /**
     * Public so callers can add their own child view, such as a send-target selector, directly
     * into it.
     */
    public FrameLayout selectGiftContainer;
    private String title;

    @SuppressLint("ResourceType")
    public TopView(Context context, String title, @ColorRes int colorId) {
        super(context);
        this.title = title;
        // A colorId that is not positive falls back to the default gift-wall colour; the
        // ResourceType suppression allows passing a colour id to setBackgroundResource.
        setBackgroundResource(colorId > 0 ? colorId : R.color.business_giftwall_color);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.refactor_layout_giftwall_top, this, true);
        expViewContainer = (FrameLayout) findViewById(R.id.gift_wall_exp_view_container);
        selectGiftContainer = (FrameLayout) findViewById(R.id.gift_wall_top_view_container);
    }

    public void setSelectGiftViewVisibility(int visibility) {
        // The null check only matters if the layout lacks the container id, because findViewById
        // would then have returned null.
        if (selectGiftContainer == null) {
            return;
        }
        selectGiftContainer.setVisibility(visibility);
    }
}
