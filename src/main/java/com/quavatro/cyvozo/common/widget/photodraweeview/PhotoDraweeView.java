/*
 * A Fresco view whose picture can be zoomed and dragged by applying one matrix on top of the
 * fit-center layout. Each touch event goes to both the scale-drag listener, which calls back
 * onScale, onDrag, onScaleEnd and onFling, and a GestureDetector for taps, double taps and long
 * press. Every change goes into zoomMatrix, then keepInBounds shifts it so the picture covers or
 * is centred in the view, and onDraw draws through it. getDisplayRect works only after update has
 * given the picture's size; until then bounds, edge checks and photo taps are skipped.
 */
package com.quavatro.cyvozo.common.widget.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.photoselector.widget.photodraweeview.PhotoViewCallback;
import com.quavatro.cyvozo.photoselector.widget.photodraweeview.ScaleDragGestureListener;

/**
 * A Fresco drawee that can be zoomed (pinch, double tap) and dragged. The picture is laid out
 * fit-center in the view; the zoom is a matrix applied on top when drawing. Callers tell the view
 * the picture's size with {@link #update(int, int)} once it is loaded.
 */
public class PhotoDraweeView extends SimpleDraweeView implements PhotoViewCallback {

    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;

    /**
     * Identity means scale 1, the picture exactly fit-center; scales and translations are posted
     * on top.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Reused by getDisplayRect on every call, so its result is overwritten by the next call.
     */
    private final RectF displayRect = new RectF();
    private float minimumScale = DEFAULT_MIN_SCALE;
    private float mediumScale = DEFAULT_MID_SCALE;
    private float maximumScale = DEFAULT_MAX_SCALE;
    /**
     * -1 until update gives the real size.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;

    private ScaleDragGestureListener scaleDragDetector;
    private GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;
    private OnPhotoTapListener photoTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDragDetector = new ScaleDragGestureListener(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps step through the levels: with the defaults 1 goes to 1.75, 1.75 to
                // 3, and 3 back to 1.
                float scale = getScale();
                if (scale < mediumScale) {
                    setScale(mediumScale, e.getX(), e.getY(), true);
                } else if (scale < maximumScale) {
                    setScale(maximumScale, e.getX(), e.getY(), true);
                } else {
                    setScale(minimumScale, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Long press is passed on as a normal long click so long-click listeners work.
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    /** The current zoom factor (1 = fit-center). */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Length of the matrix's first column, which is the scale even if the matrix also rotates;
        // for a plain 1.75 zoom it is sqrt(1.75²+0²) = 1.75.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Sets the zoom factor, keeping the point (focalX, focalY) of the view in place. The change
     * is applied at once (animate is accepted for callers, the jump is not animated).
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        float current = getScale();
        // A zero scale would make the ratio below divide by zero, so the matrix starts again from
        // identity.
        if (current <= 0) {
            zoomMatrix.reset();
            current = 1f;
        }
        // The ratio turns the current scale into the target: going from 1.75 to 3 posts a factor
        // of 3/1.75 ≈ 1.71 about the focal point.
        zoomMatrix.postScale(scale / current, scale / current, focalX, focalY);
        keepInBounds();
        invalidate();
    }

    /** Tells the view the loaded picture's size and resets the zoom. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        this.imageWidth = imageInfoWidth;
        this.imageHeight = imageInfoHeight;
        // A new picture starts unzoomed and centred.
        zoomMatrix.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The matrix is applied before the drawee draws, so the whole drawing is zoomed, and the
        // canvas is restored afterwards.
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; the non-short-circuit |= keeps the tap detector from
        // being skipped when the first one handles it.
        boolean handled = scaleDragDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When the finger lifts with the picture smaller than its minimum, it is brought back to
        // the minimum about the view centre.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getScale() < minimumScale) {
                setScale(minimumScale, getWidth() / 2f, getHeight() / 2f, true);
            }
        }
        // Events neither detector handles go to the view itself.
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in stops at the maximum, zooming out at half the minimum; with the defaults a
        // pinch can shrink to 0.5, then onScaleEnd or the finger lifting brings it back to 1.
        if ((scale < maximumScale || scaleFactor < 1f) && (scale > minimumScale / 2f || scaleFactor > 1f)) {
            zoomMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            keepInBounds();
            invalidate();
        }
    }

    @Override
    public void onScaleEnd() {
        if (getScale() < minimumScale) {
            setScale(minimumScale, getWidth() / 2f, getHeight() / 2f, true);
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags during a pinch are ignored so the two gestures do not both move the picture.
        if (scaleDragDetector.isScaleInProgress()) {
            return;
        }
        zoomMatrix.postTranslate(dx, dy);
        keepInBounds();
        invalidate();
        ViewParent parent = getParent();
        if (parent != null) {
            // While the picture is zoomed it takes the drag; at its edge the pager may swipe.
            RectF rect = getDisplayRect();
            // One pixel of slack: dragging right (dx > 0) counts as at the edge once the picture's
            // left is at or past -1, dragging left once its right is within the width plus 1.
            boolean atEdge = rect == null || (dx > 0 && rect.left >= -1) || (dx < 0 && rect.right <= getWidth() + 1);
            // The parent may intercept only when the picture is not zoomed beyond its minimum or
            // is at the edge it is dragged toward.
            parent.requestDisallowInterceptTouchEvent(getScale() > minimumScale && !atEdge);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // no fling animation: the picture stays where the drag left it
    }

    private void onSingleTap(float x, float y) {
        if (photoTapListener != null) {
            RectF rect = getDisplayRect();
            // Fractions of the drawn picture: a tap at x 540 on a rect from 0 to 1080 gives 0.5;
            // taps outside it or before the size is known are not reported.
            if (rect != null && rect.contains(x, y) && rect.width() > 0 && rect.height() > 0) {
                photoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
        }
    }

    /** The picture's rectangle in view coordinates after the zoom, or null while its size is unknown. */
    private RectF getDisplayRect() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        // Fit-center scale: a 2000×1000 picture in a 1080×1920 view gives min(0.54, 1.92) = 0.54,
        // so 1080×540 placed at top 690, then mapped through the zoom.
        float fit = Math.min(viewWidth * 1f / imageWidth, viewHeight * 1f / imageHeight);
        float w = imageWidth * fit;
        float h = imageHeight * fit;
        displayRect.set((viewWidth - w) / 2f, (viewHeight - h) / 2f, (viewWidth + w) / 2f, (viewHeight + h) / 2f);
        zoomMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Moves the zoomed picture so that it covers the view where it can, or is centred where it is smaller. */
    private void keepInBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float deltaX = 0;
        float deltaY = 0;
        // On each axis a picture no larger than the view is centred; a larger one is moved only if
        // a gap shows at one edge, and that edge is pulled back to the view's border.
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        zoomMatrix.postTranslate(deltaX, deltaY);
    }
}
