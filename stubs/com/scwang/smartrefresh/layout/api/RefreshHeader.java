// Stand-in for SmartRefreshLayout 1.x's RefreshHeader (com.scwang.smartrefresh.layout.api, not
// served by any registry): a header view placed in a SmartRefreshLayout. The layout calls these
// as the user pulls, releases and the refresh finishes. onMoving is the newer drag report,
// onPulling / onReleasing the older one; the layout calls all three, so a header overrides the
// ones it uses.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    /** The user let go far enough: the refresh is about to start. */
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The header has settled at its height and the refresh runs. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh ended; returns the ms to wait before the header goes back. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** The header moved to offset px (percent of its height), by a drag or by the layout. */
    default void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    /** The user drags the header to offset px (percent of its height). */
    default void onPulling(float percent, int offset, int height, int maxDragHeight) {
    }

    /** The header moves back by itself to offset px (percent of its height). */
    default void onReleasing(float percent, int offset, int height, int maxDragHeight) {
    }
}
