package com.quavatro.cyvozo.common.widget.photodraweeview;

import android.view.View;

/**
 * A single tap anywhere on a {@link PhotoDraweeView}; x and y are view coordinates.
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
