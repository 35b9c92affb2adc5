/*
 * Frame that hosts one UnionContainerView and forwards seat data, per-seat link changes, love
 * values and emoji to it. Calling setLiveModel with a non-null model replaces any existing
 * container with a new one. It then hands the new container the model and the last stored seat
 * listener. Every forwarding call does nothing while no container exists, which is the case before
 * setLiveModel and after the view is detached.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.union.UnionContainerView;
import com.quavatro.cyvozo.business.audio.union.seat.UnionSeatEventListener;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ScreenUtil;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.render.EmojiEntity;

import java.util.List;

/**
 * 屏幕上的连麦view
 */
public class AudioRoomLinkUsersView
        extends FrameLayout
        implements AudioLinkUsersListener {

    private Context context;

    private LiveModel liveModel;

    private UnionContainerView unionView;

    private UnionSeatEventListener unionListener;

    public AudioRoomLinkUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Any previous container is removed first, so at most one fills this frame. A removal failure
     * is logged and the old reference is dropped anyway.
     */
    private void initUnionView(Context context) {
        if (unionView != null) {

            try {
                removeView(unionView);
            } catch (Exception ex) {
                AppLogger.error(ex.getMessage());
            }

            unionView = null;
        }

        unionView = new UnionContainerView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(unionView, lp);
    }

    public int getViewHeight() {
        return DensityUtil.dip2px(getContext(), 270);
    }

    /**
     * Returns half the screen height minus DensityUtil's value for 140. With a 1920 screen and 420
     * from dip2px, this gives 540.
     */
    public int getChatMaxHeight() {
        return ScreenUtil.getScreenHeight(context) / 2 - DensityUtil.dip2px(context, 130 + 10);
    }

    /**
     * Model and rank changes are not acted on here; the model arrives through setLiveModel
     * instead.
     */
    @Override
    public void onLiveModelChanged(LiveModel model) {

    }

    @Override
    public void onTop3RankUpdated(UpdateTop3Rank event) {

    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
        if (liveModel != null) {
            initUnionView(context);
            setLiveName(liveModel.name);
        }
    }

    /**
     * Requires liveModel to be set, otherwise it throws. It also re-sends the stored listener to
     * the container.
     */
    public void setLiveName(String name) {
        liveModel.name = name;

        if (unionView != null) {
            unionView.setLiveModel(liveModel);
            unionView.setUnionContainerEventListener(unionListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        // The container is unhooked and removed on detach, and updates are dropped until
        // setLiveModel builds a new one.
        if (unionView != null) {
            unionView.setLiveModel(null);
            unionView.setUnionContainerEventListener(null);
            removeView(unionView);
        }

        unionView = null;

        super.onDetachedFromWindow();
    }

    /**
     * The listener is ignored entirely while no container exists and is not even stored, so call
     * this after setLiveModel. Once stored, later containers built by setLiveModel receive it.
     */
    public void setUnionContainerListener(UnionSeatEventListener listener) {
        if (unionView == null) {
            return;
        }

        unionListener = listener;
        unionView.setUnionContainerEventListener(listener);
    }

    @Override
    public void onLinkSeatsUpdated(List<AudioLinkInfo> users, List<LinkSeatModel> models) {
        if (unionView != null) {
            unionView.updateLinkData(users, models);
        }
    }

    @Override
    public void onLinkInfoChanged(AudioLinkInfo u, int seq) {
        if (unionView != null) {
            unionView.onLinkStatusChanged(u, seq);
        }
    }

    @Override
    public void onLoveValuesUpdated(List<MakeFriendAudiosLoveValue> values) {
        if (unionView != null) {
            unionView.updateLoveValues(values);
        }
    }

    public void showEmoji(EmojiEntity emojiEntity) {
        if (unionView != null) {
            unionView.showEmoji(emojiEntity);
        }
    }
}
