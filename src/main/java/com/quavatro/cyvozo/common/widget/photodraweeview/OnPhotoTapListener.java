package com.quavatro.cyvozo.common.widget.photodraweeview;

import android.view.View;

/**
 * A single tap on the picture of a {@link PhotoDraweeView}; x and y are fractions (0..1) of the
 * displayed picture's width and height.
 */
public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
