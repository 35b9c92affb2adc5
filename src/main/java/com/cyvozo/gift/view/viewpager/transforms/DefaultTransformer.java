/*
 * A page transform that changes nothing on each page and reports paging as always enabled.
 */
package com.cyvozo.gift.view.viewpager.transforms;

import android.view.View;

public class DefaultTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
