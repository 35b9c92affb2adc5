/*
 * Activity base whose content can be dragged away to close it. Each setContentView variant calls
 * setupSwipeLayout. That method moves the decor view's first child into a FullSwipeBackLayout and
 * puts that layout in its place. When swipe progress on either axis reaches 1, the activity
 * finishes without a transition. Subclasses supply the enter and exit animations, which run after
 * onCreate and after finish.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackInstaller;
import com.quavatro.cyvozo.logger.AppLogger;

abstract class FullSwipeBackActivity extends CyvoZoBaseActivity {

    private FullSwipeBackLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the event listener is registered before subclasses act;
        // the enter animation follows.
        onPreCreate();
        playEnterAnimation();
    }

    protected void onPreCreate() {
    }

    protected abstract void playEnterAnimation();

    protected abstract void playExitAnimation();

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to come right after finish to replace the default exit
        // transition.
        playExitAnimation();
    }

    public FullSwipeBackLayout getSwipeLayout() {
        return swipeLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupSwipeLayout();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupSwipeLayout();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupSwipeLayout();
    }

    protected void setupSwipeLayout() {
        // Wrapping happens once; a later setContentView finds the layout already attached and
        // returns, so the decor view is not wrapped twice.
        if (swipeLayout != null && swipeLayout.getParent() != null) {
            return;
        }

        swipeLayout = new FullSwipeBackLayout(this);
        swipeLayout.addOnSwipeProgressChangedListener(new FullSwipeBackLayout.OnSwipeProgressChangedListener() {
            @Override
            public void onSwipeProgressChanged(float progressLeft, float progressTop) {
                // Example: progressLeft 1.0 with progressTop 0.2 finishes the activity; the (0, 0)
                // transition overrides the exit animation that finish just set, so the page does
                // not animate again after the drag.
                if (progressLeft >= 1 || progressTop >= 1) {
                    finish();
                    FullSwipeBackActivity.this.overridePendingTransition(0, 0);
                }
            }
        });

        SwipeBackInstaller.install(this);
        // A transparent window background stops the window from painting a solid colour behind the
        // sliding content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Wrap the decor view's content in the swipe layout
        final ViewGroup screenContainer = (ViewGroup) getWindow().getDecorView();
        // The decor view's first child holds the activity content; if removing it fails, the error
        // is only logged and adding it below can then throw, because it still has a parent.
        final ViewGroup decorChild = (ViewGroup) screenContainer.getChildAt(0);
        try {
            screenContainer.removeView(decorChild);
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
        swipeLayout.addView(decorChild);
        screenContainer.addView(swipeLayout);
    }
}
