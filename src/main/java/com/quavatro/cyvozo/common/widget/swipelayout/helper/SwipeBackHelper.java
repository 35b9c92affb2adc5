/*
 * Turns an activity into one that can be dismissed by swiping. install clears the window and
 * decor-view backgrounds, inflates the swipe layout, and registers a listener on it. attach then
 * hands that layout to the activity, so attach needs install to have run first. findViewById looks
 * views up in the layout and returns null until install has run.
 */
package com.quavatro.cyvozo.common.widget.swipelayout.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackInstaller;
import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;

public class SwipeBackHelper {

    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity act) {
        activity = act;
    }

    public void install(){
        // Make activity transparent
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);

        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override public void onScrollStateChanged(int state) {
                // The state argument is ignored, so every scroll-state change ends the activity
                // through SwipeBackInstaller.
                SwipeBackInstaller.finish(activity);
            }

            @Override public void onEdgeTouch() {

            }

            @Override public void onScroll(float percent) {

            }

            @Override public void onScrollToContentView(int left, float scrollPercent) {

            }
        });
    }

    public void attach(){
        swipeBackLayout.attachToActivity(activity);
    }

    public <T extends View> T findViewById(int id) {
        // Before install the layout is null, so lookups yield null instead of throwing.
        if (swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }

        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
