package com.quavatro.cyvozo.common.widget.photodraweeview;

/**
 * A view-tap listener of {@link PhotoDraweeView} (same callback as {@link OnViewTapListener}).
 */
public interface PhotoTapListener extends OnViewTapListener {
}
