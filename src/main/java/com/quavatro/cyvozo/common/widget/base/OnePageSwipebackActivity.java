/*
 * Activity that hosts one page view in R.id.container on top of SwipeBackActivity's swipe layout.
 * onCreate sets the container layout, configures edge tracking and half-screen edge size, and
 * calls the subclass's initContent. It then turns the gesture off through disableGesture. showView
 * creates a page through ViewFactory, adds it full size, runs its onRetry and onViewShown, and
 * stores it as currentView for lifecycle and result forwarding.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.ScreenUtil;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;

/**
 * Shows one CyvoZoBaseView in R.id.container. Edge swipe is configured, but the gesture is off
 * unless disableGesture is overridden.
 */
public abstract class OnePageSwipebackActivity extends SwipeBackActivity implements
                                                                         SwipeBackLayout.SwipeListener {

    private SwipeBackLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);
        // Valid only after super.onCreate, which creates and installs the swipe helper.
        swipeLayout = getSwipeBackLayout();
        // The same edge-tracking value is applied again in onResume.
        swipeLayout.setEdgeTrackingEnabled(1);
        swipeLayout.addSwipeListener(this);

        int edgeSize = ScreenUtil.getHalfScreenWidthOffset(this);
        swipeLayout.setEdgeSize(edgeSize);

        initContent();
        // Called after initContent, so any swipe settings made there are overridden; subclasses
        // override this to keep the gesture on.
        disableGesture();

        this.getWindow().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(this, getBackgroundColorRes())));

        playEnterAnimation();
    }

    protected int getBackgroundColorRes() {
        return R.color.inke_color_29;
    }

    protected abstract void initContent();

    protected void disableGesture() {
        swipeLayout.setEnableGesture(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        swipeLayout.setEdgeTrackingEnabled(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSwipeStateChanged(int state, float scrollPercent) {

    }

    @Override
    public void onSwipeThresholdReached() {
    }

    @Override
    public void onSwipeFractionChanged(float fractionAnchor) {
    }

    @Override
    public void onEdgeTouched(int state) {
    }

    protected void playEnterAnimation() {
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }

    protected void playExitAnimation() {
        this.overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void finish() {
        super.finish();
        playExitAnimation();
    }

    protected ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }

    protected void showView(Class<?> viewClass, ViewParam viewParam) {
        if (viewClass == null) {
            return;
        }
        // currentView is replaced before the null check, and a null viewClass or a null result
        // adds nothing to the container.
        currentView = ViewFactory.createView(this, viewClass, viewParam);
        if (currentView == null) {
            return;
        }

        getContainer().addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // onRetry runs before onViewShown, so the first showing initializes and loads the view
        // before it is told it is visible.
        currentView.onRetry();
        currentView.onViewShown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentView != null) {
            // Results reach only the current page view; its hook does nothing unless overridden.
            currentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
