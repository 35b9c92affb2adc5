/*
 * Resizes an activity's content view so it stays above the soft keyboard. attach wraps the first
 * child of the activity's content frame and registers a global-layout listener that runs
 * adjustForKeyboard on each layout pass. When the visible bottom of the window changes, that
 * method sets the child's height.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class KeyboardHeightAdjuster {

    private View contentView;
    /**
     * Starts at 0, so the first layout pass always takes the adjust branch.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    public static void attach(Activity activity) {
        // The instance is not stored; the layout listener registered in the constructor holds the
        // only reference to it.
        new KeyboardHeightAdjuster(activity);
    }

    private KeyboardHeightAdjuster(Activity activity) {
        // Requires the content frame to have a child whose layout params are
        // FrameLayout.LayoutParams, or the cast below throws.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustForKeyboard() {
        int newVisibleHeight = getVisibleHeight();
        if (newVisibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - newVisibleHeight;
            // The keyboard counts as shown when it covers more than a quarter of the root. Example
            // with root 1920: a bottom of 1000 gives 920 > 480, so height becomes 1000; a bottom
            // of 1800 gives 120, so the height resets to MATCH_PARENT.
            if (keyboardHeight > (rootViewHeight / 4)) {
                // keyboard shown.
                contentLayoutParams.height = rootViewHeight - keyboardHeight;
            } else {
                // keyboard hidden.
                contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.requestLayout();
            lastVisibleHeight = newVisibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
