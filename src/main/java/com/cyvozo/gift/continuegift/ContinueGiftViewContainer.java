/*
 * Holds the gift lane for a tag: only SINGLE_TAG gets a ComboView child, and getSingleGiftChannel
 * returns it, or null for any other tag. Its host callbacks are empty, so lane activity and resets
 * need no work here.
 */
package com.cyvozo.gift.continuegift;

import android.content.Context;
import android.widget.LinearLayout;

public class ContinueGiftViewContainer extends LinearLayout implements GiftChannelHost {
    private Context context;
    private String tag;
    private ComboView comboView;

    public ContinueGiftViewContainer(Context context, String mTag) {
        super(context);
        this.context = context;
        this.tag = mTag;
        addChannelForTag(mTag);
    }

    private void addChannelForTag(String mTag) {
        if (mTag.equals(ContinueGiftPresenter.SINGLE_TAG)) {
            comboView = new ComboView(context);
            addView(comboView);
        }
    }

    public GiftChannel getSingleGiftChannel() {
        return comboView;
    }


    @Override
    public void setActive(boolean isActive) {
    }

    @Override
    public void reset() {
    }


}
