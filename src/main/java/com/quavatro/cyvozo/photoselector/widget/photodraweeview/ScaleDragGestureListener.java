/*
 * Turns raw touch events into pinch-scale, drag and fling callbacks on a PhotoViewCallback. Each
 * event goes first to a ScaleGestureDetector, which calls onScale and onScaleEnd here. Then the
 * code picks which pointer to follow and runs the drag and fling logic on that pointer's
 * coordinates. lastX and lastY hold where the followed pointer was at the last recorded step. A
 * VelocityTracker lives from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. A drag starts only once
 * the pointer has moved at least the system touch slop from the last recorded position.
 */
package com.quavatro.cyvozo.photoselector.widget.photodraweeview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

public class ScaleDragGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Package-private. These are written on down, on each drag step, when the followed pointer
     * hands over, and on up.
     */
    float lastX, lastY;
    private final float touchSlop;
    private final float minFlingVelocity;
    private final PhotoViewCallback callback;
    private final ScaleGestureDetector scaleDetector;
    /**
     * A pointer id, not an index; -1 means no pointer is being followed.
     */
    private int activePointerId = -1;
    /**
     * An index into the current event, recomputed for every event by updateActivePointer; it may
     * be -1 if the id is not found.
     */
    private int activePointerIndex = 0;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public ScaleDragGestureListener(Context context, PhotoViewCallback callback) {
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.callback = callback;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // A NaN or infinite factor is never passed on. Returning false makes the detector keep
        // adding up movement until a later event is handled.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        callback.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on reporting this scale gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        callback.onScaleEnd();
    }

    public boolean isScaleInProgress() {
        return this.scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return this.dragging;
    }

    /**
     * If the index lookup throws, for example for an index of -1, the x of the event's first
     * pointer is used instead.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return MotionEventCompat.getX(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return MotionEventCompat.getY(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event before the drag logic, so one move can report both a
        // scale and a drag.
        this.scaleDetector.onTouchEvent(ev);
        final int action = MotionEventCompat.getActionMasked(ev);
        updateActivePointer(action, ev);
        handleTouchAction(action, ev);

        // Always claims the event, whatever happened in either detector.
        return true;
    }

    private void updateActivePointer(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == activePointerId) {
                    // The active pointer went up: hand over to another pointer
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // With two pointers down, the other one takes over. Resetting lastX and lastY
                    // to its position keeps the next move from giving a jump.
                    activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                    lastX = MotionEventCompat.getX(event, newPointerIndex);
                    lastY = MotionEventCompat.getY(event, newPointerIndex);
                }
                break;
        }

        // This local holds a pointer id despite its name; findPointerIndex turns it into an index.
        // With no followed pointer (id -1), id 0 is looked up instead.
        final int pointerIndex = activePointerId != -1 ? activePointerId : 0;
        activePointerIndex = MotionEventCompat.findPointerIndex(event, pointerIndex);
    }

    private void handleTouchAction(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }

                lastX = getActiveX(event);
                lastY = getActiveY(event);
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(event);
                final float y = getActiveY(event);
                final float dx = x - lastX;
                final float dy = y - lastY;

                if (!dragging) {
                    // Uses straight-line distance: dx 6 and dy 8 give 10, which starts a drag if
                    // touchSlop is at most 10. Once set, dragging stays true until the next
                    // ACTION_DOWN.
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    // lastX and lastY move forward only after a reported step, so each onDrag
                    // carries just the movement since the previous one.
                    callback.onDrag(dx, dy);

                    lastX = x;
                    lastY = y;

                    // After the down event, the tracker gets samples only while dragging.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    if (null != velocityTracker) {

                        lastX = getActiveX(event);
                        lastY = getActiveY(event);


                        velocityTracker.addMovement(event);
                        // 1000 gives pixels per second, the same unit as the system minimum fling
                        // velocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity reaches minVelocity, perform a fling
                        if ((Math.max(Math.abs(vX), Math.abs(vY))) >= minFlingVelocity) {
                            // Flings if either axis reaches the minimum, and passes both
                            // velocities negated. For example vX -1200, vY 300 and a minimum of
                            // 150 give onFling(x, y, 1200, -300).
                            callback.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // The tracker is recycled on every up, whether or not a drag or fling happened.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
    }
}
