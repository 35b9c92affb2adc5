/*
 * Watches the touch stream of one view through the TouchDelegate hook and, when it forms a tap,
 * stamps TrackIntegrator.lastClickTime and reports the view to ClickInterceptorManager with its
 * adapter view, root and page id. Its return value is just the previous delegate's answer, so
 * tracking does not change who handles the touch.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Sits as a view's touch delegate to see its clicks (a down and an up inside the view without
 * moving past the touch slop). It never takes the touch: events go on to the delegate the view had
 * before, then to the view itself.
 */
public class TrackTouchDelegate extends TouchDelegate {
    private final AdapterView<?> adapterView;
    private final View view;
    private final View rootView;
    private final ClickInterceptorManager clickInterceptorManager;
    private final TouchDelegate usedDelegate;
    private final String pageId;
    private final int touchSlop;

    private boolean pressed;
    private float downX;
    private float downY;

    public TrackTouchDelegate(AdapterView adapterView, View view, View rootView, ClickInterceptorManager clickInterceptorManager,
                              TouchDelegate usedDelegate, String pageId) {
        // The empty Rect gives the base TouchDelegate no hit area of its own; onTouchEvent is
        // overridden anyway.
        super(new Rect(), view);
        this.adapterView = adapterView;
        this.view = view;
        this.rootView = rootView;
        this.clickInterceptorManager = clickInterceptorManager;
        this.usedDelegate = usedDelegate;
        this.pageId = pageId;
        // Slop in pixels for this view's display, read once.
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public TouchDelegate getUsedDelegate() {
        return usedDelegate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than the slop on either axis from the down point cancels the tap;
                // with a slop of 24, a move of 30 px to the right clears pressed.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // An up with x or y below 0, or at or past the view's width or height, is not a
                // click.
                if (pressed && inside(event)) {
                    TrackIntegrator.getInstance().lastClickTime = System.currentTimeMillis();
                    if (clickInterceptorManager != null) {
                        clickInterceptorManager.onClick(view, adapterView, rootView, pageId);
                    }
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            default:
                break;
        }
        // With no previous delegate this returns false, leaving the event to the view.
        return usedDelegate != null && usedDelegate.onTouchEvent(event);
    }

    private boolean inside(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }
}
