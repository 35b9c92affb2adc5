/*
 * Pull-down hook of the picture viewer, extended by the listener-package CommonShowCallback.
 */
package com.quavatro.cyvozo.business.room.ui.callback;

/**
 * 图片浏览：手指下拉（竖直方向为主）时回调
 */
public interface CommonShowCallback {

    /**
     * The listener subinterface implements this by default by calling onClose.
     */
    void onPullDown();
}
