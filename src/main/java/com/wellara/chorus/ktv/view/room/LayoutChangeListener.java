package com.wellara.chorus.ktv.view.room;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * Keeps the room's content above the soft keyboard: when the window's visible frame shrinks, the
 * content view's bottom padding takes up the covered part.
 */
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final KtvRoomActivity activity;

    LayoutChangeListener(KtvRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        android.view.View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        int covered = decor.getRootView().getHeight() - rect.bottom;
        android.view.View content = activity.findViewById(com.wellara.chorus.R.id.content);
        if (content != null) {
            int padding = covered > decor.getHeight() / 4 ? covered : 0;
            if (content.getPaddingBottom() != padding) {
                content.setPadding(0, 0, 0, padding);
            }
        }
    }
}
