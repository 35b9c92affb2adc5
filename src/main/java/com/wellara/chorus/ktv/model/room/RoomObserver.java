package com.wellara.chorus.ktv.model.room;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.wellara.chorus.ktv.model.ConnObserver;

import rx.functions.Action1;

/**
 * Watches the soft keyboard of a room screen: once the room's views exist it reports true when
 * the keyboard opens and false when it closes (a change of more than a quarter of the screen in
 * the window's visible height).
 */
public class RoomObserver implements ConnObserver {
    private final Fragment fragment;
    private final Action1<Boolean> keyboardListener;
    private View rootView;
    private Boolean lastVisible;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (rootView == null || fragment.getActivity() == null) {
                return;
            }
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int screenHeight = rootView.getRootView().getHeight();
            boolean visible = screenHeight > 0 && screenHeight - rect.bottom > screenHeight / 4;
            if (lastVisible == null || lastVisible != visible) {
                lastVisible = visible;
                keyboardListener.call(visible);
            }
        }
    };

    public RoomObserver(Fragment fragment, Action1<Boolean> keyboardListener) {
        this.fragment = fragment;
        this.keyboardListener = keyboardListener;
    }

    @Override
    public void onInitView(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView = null;
        }
    }
}
