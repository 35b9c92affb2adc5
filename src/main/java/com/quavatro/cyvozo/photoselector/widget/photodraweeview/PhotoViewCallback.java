package com.quavatro.cyvozo.photoselector.widget.photodraweeview;

/**
 * Receives the gestures that ScaleDragGestureListener recognises on a zoomable photo.
 */
public interface PhotoViewCallback {

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}
