/*
 * Activity that installs a SwipeBackHelper in onCreate and attaches it in onPostCreate, after the
 * content is set. View lookups fall back to the helper when the window has no match. Swipe methods
 * must not be called before onCreate, because the helper is null until then.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.os.Bundle;
import android.view.View;

import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;
import com.quavatro.cyvozo.common.widget.swipelayout.helper.SwipeBackHelper;

public class SwipeBackActivity extends CyvoZoBaseActivity {
    private SwipeBackHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeHelper = new SwipeBackHelper(this);
        swipeHelper.install();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.attach();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Views the window search cannot find are looked up in the helper, which can hold views
        // outside the window's content hierarchy.
        T v = super.findViewById(id);
        if (v == null && swipeHelper != null) {
            return swipeHelper.findViewById(id);
        }
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        // Throws if called before onCreate, because swipeHelper is still null.
        return swipeHelper.getSwipeBackLayout();
    }

    public void setGestureEnabled(boolean enabled) {
        getSwipeBackLayout().setEnableGesture(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
