/*
 * Hosts at most one bottom pull-up panel, chosen by an integer type. Panels for types 1, 3, 4 and
 * 5 are built once and cached per type. Type 2 leaves the container empty, and any other type is
 * logged and ignored. Each shown panel is cast to AudiencePanel, given the current LiveModel and a
 * callback that forwards its animation end to this view's callback, then added bottom-aligned and
 * shown. The cache is emptied on detach, so panels are rebuilt after a reattach.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.business.audio.lock.ui.AudioRoomLockView;
import com.quavatro.cyvozo.business.audio.playlist.ui.MusicOperView;
import com.quavatro.cyvozo.business.audio.share.ShareToHallView;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkSponsorView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.AppLogger;

/**
 * 所有带底部上拉框的view.
 */

public class AudioRoomWithBottomView extends RelativeLayout {

    /**
     * Defaults to 1 and is overwritten by every updateView call.
     */
    public int viewType = 1;

    View currentView = null;

    /**
     * Keyed by view type, so reopening a type reuses the same panel instance and its state.
     */
    SparseArray<View> viewCache = new SparseArray<>();

    private LiveModel liveModel;

    private AnimEndCallback callBack;


    public AudioRoomWithBottomView(Context context) {
        super(context);
    }

    public AudioRoomWithBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRoomWithBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void updateView(int type, LiveModel model) {
        this.viewType = type;
        this.liveModel = model;

        try {
            // Exceptions from removing or creating views are logged, not thrown, so a bad type
            // never reaches the caller.
            removeAllViews();
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }

        try {
            createAndAddView();
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }

    }

    private void createAndAddView() throws IllegalAccessException {

        currentView = viewCache.get(viewType);
        // For type 2, get returns null and the method returns before adding anything, leaving
        // currentView null and resetView a no-op.
        if (null == currentView) {
            switch (viewType) {
                case 1:
                    currentView = new ShareToHallView(getContext());
                    break;
                case 2:
                    // 此类型不创建视图
                    return;
                case 3:
                    currentView = new MusicOperView(getContext());
                    break;

                case 4:
                    currentView = new AudioRoomLockView(getContext());
                    break;

                case 5:
                    currentView = new AudioRoomPkSponsorView(getContext());
                    break;

                default:
                    // An unknown type such as 7 throws here; updateView logs it and the container
                    // stays empty after removeAllViews.
                    throw new IllegalAccessException("Wrong view type is set:" + viewType);
            }
            viewCache.put(viewType, currentView);
        }
        ((AudiencePanel) currentView).setLiveModel(liveModel);
        ((AudiencePanel) currentView).setCallBack(new AnimEndCallback() {
            @Override
            public void onAnimEnd() {

                // Reads callBack when the animation ends, so a callback set after updateView is
                // still reached.
                if (callBack != null) {
                    callBack.onAnimEnd();
                }
            }
        });
        // A cached panel may still be attached elsewhere, and addView throws if a child already
        // has a parent, so it is detached first.
        if (currentView.getParent() != null) {
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }

        // Full width and wrap-content height, pinned to the bottom of this layout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(currentView, layoutParams);
        ((AudiencePanel) currentView).show();
    }

    /**
     * Hides only the panel last shown; it stays in the cache and in the layout.
     */
    public void resetView() {
        if (currentView != null) {
            ((AudiencePanel) currentView).hide();
        }
    }

    public void setCallBack(AnimEndCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super so that panels are recreated after any reattach.
        viewCache.clear();
        super.onDetachedFromWindow();
    }
}
