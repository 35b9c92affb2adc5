package com.quavatro.cyvozo.business.room.ui.listener;

/**
 * 图片浏览页的回调：单击切换控件显隐、长按、关闭。The pager's pull-down gesture closes the
 * viewer, so it is handed to onClose.
 */
public interface CommonShowCallback extends com.quavatro.cyvozo.business.room.ui.callback.CommonShowCallback {

    /**
     * A tap on the picture; visible is the new state of the controls.
     */
    void onControlsToggled(boolean visible);

    void onLongClick();

    void onClose();

    @Override
    default void onPullDown() {
        onClose();
    }
}
