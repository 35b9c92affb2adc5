// Stand-in for PhotoView 2 (com.github.chrisbanes.photoview, not served by any registry): the code imports that
// package; the work is done by the served PhotoView 1.2.4 (com.github.chrisbanes.photoview:library, package
// uk.co.senab.photoview): a picture that zooms with a pinch or a double tap and pans when zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
