/*
 * Holds a video TextureView as its first child and sizes it to the frame width at the video's
 * aspect ratio. It places the video either shifted up by topMargin or vertically centred, and can
 * clip all drawing to a rounded rectangle. onLayout rebuilds the clip path from the measured size
 * on each pass and positions the child. draw applies the path before drawing anything.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class KtvLinkPlayerContainer extends FrameLayout {
    public KtvLinkPlayerContainer(Context context) {
        super(context);
        // Lets the overridden draw run for this ViewGroup, which is where the clip is applied.
        setWillNotDraw(false);
    }

    public KtvLinkPlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public KtvLinkPlayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    private int cornerRadius = 0;
    private RectF clipRect = new RectF();
    private Path clipPath;
    private int topMargin;
    /**
     * Frame and video sizes in px; the child is only resized once videoWidth is positive.
     */
    private int frameWidth, frameHeight, videoWidth, videoHeight, childHeight;
    /**
     * 0 shifts the video up by topMargin and 1 centres it; any other value keeps the position from
     * super.onLayout.
     */
    private int alignMode;

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath = new Path();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        if (getChildCount() > 0) {
            View childView = getChildAt(0);
            if (childView instanceof TextureView && videoWidth > 0) {
                int width = frameWidth;
                // Keeps the video's aspect ratio at frame width, e.g. 720 × 720 / 1280 = 405.
                // Integer division truncates, and a videoWidth of 0 leaves the child unsized.
                childHeight = width * videoHeight / videoWidth;
                childView.setLayoutParams(new LayoutParams(width, childHeight));
                childView.setKeepScreenOn(true);
                if (alignMode == 0) {
                    childView.layout(0, -topMargin, frameWidth, frameHeight);
                } else if (alignMode == 1) {
                    // Centring example: childHeight 405 and frameHeight 300 give a top of -52,
                    // hiding about half the overflow above the frame.
                    childView.layout(0, -(childHeight - frameHeight) / 2, frameWidth, frameHeight);
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping only happens with a positive cornerRadius after the first layout. An exception
        // from clipPath is printed and the view is drawn unclipped.
        if (cornerRadius > 0 && clipPath != null) {
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        super.draw(canvas);
    }
}
