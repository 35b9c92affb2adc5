/*
 * Process-wide singleton that keeps at most one SpineContainerView registered: attaching a view
 * recycles the one held before it, and detaching clears the reference only when the caller is the
 * view currently held.
 */
package com.cyvozo.gift.spine.spine;

public class SingleSpineManager {
    private static final SingleSpineManager instance = new SingleSpineManager();

    private SpineContainerView currentView;

    private SingleSpineManager() {
    }

    public static SingleSpineManager getInstance() {
        return instance;
    }

    /**
     * 为防止新旧View同时存在在一个界面，将要attach的View依附于当前对象，同时回收以前的View
     */
    public void attachView(SpineContainerView view) {
        if (currentView != null) {
            currentView.recycle();
        }
        //捕获当前attachedView的引用，后面移除使用
        currentView = view;
    }

    /**
     * 仅删掉当前引用
     */
    public void detachView(SpineContainerView view) {
        // Compares by identity, so a stale view being released cannot clear the reference held for
        // a newer view.
        if (currentView == view) {
            currentView = null;
        }
    }
}
