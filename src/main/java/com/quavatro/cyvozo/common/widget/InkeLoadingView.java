/*
 * A loading view that inflates a progress-bar layout into itself and sizes the bar to a centred
 * square one fifteenth of the screen width. show and hide switch between VISIBLE and GONE.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

public class InkeLoadingView extends CyvoZoBaseView {

    public InkeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        // For a 1080-pixel-wide screen, size is 72 pixels; integer division drops any remainder.
        int size = screenWidth / 15;
        // Inflating with a root returns the root, so layout is this view itself and the cast
        // depends on CyvoZoBaseView being a FrameLayout.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.inke_loading_progress_view, this);
        ProgressBar indeterminateProgress = (ProgressBar) layout.findViewById(R.id.loading_progressbar);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        indeterminateProgress.setLayoutParams(layoutParams);
        // The same centred square params are also set on this view itself.
        layout.setLayoutParams(layoutParams);
        if (getVisibility() == VISIBLE) {
            show();
        }

    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE also frees the space the view occupied in its parent's layout.
        setVisibility(GONE);
    }
}
