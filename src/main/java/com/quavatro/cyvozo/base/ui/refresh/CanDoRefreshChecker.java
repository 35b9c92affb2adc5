/*
 * Allows a pull-to-refresh only when a given view sits at or below the status bar plus a 44 dp
 * bar, and only when the library's default check also agrees. The pull frame calls
 * checkCanDoRefresh before it starts a pull. The onRefreshBegin callback of PtrHandler is left for
 * subclasses to implement.
 */
package com.quavatro.cyvozo.base.ui.refresh;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

// 仅当视图位于状态栏和标题栏下方时才允许下拉刷新
public abstract class CanDoRefreshChecker implements PtrHandler {
    private static final String TAG = CanDoRefreshChecker.class.getSimpleName();
    private Context context;
    private View view;

    public CanDoRefreshChecker(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int tabHeight = DensityUtil.dp2px(context, 44.0F);

        Log.d(TAG, "checkCanDoRefresh() locationY=" + location[1] + " statusBarHeight=" +
                statusBarHeight + " tabHeight=" + tabHeight);

        // Example: with a 72 px status bar and dp2px giving 132 for the bar, the threshold is 204.
        // A view whose top is at y=150, partly under the bars, blocks the pull.
        boolean isTopFrag = location[1] >= (statusBarHeight + tabHeight);
        if (!isTopFrag) {
            return false;
        }
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
