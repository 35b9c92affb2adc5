/*
 * Handles QQ share result events for an audio room. Event id 1 is success, 2 is cancel and 4 is
 * failure, and other ids are ignored. Each outcome is logged through ShareTracker. logShare takes
 * the room and creator ids from the fragment's LiveModel, falls back to RoomManager's current
 * live, and sends "0" for both when neither exists.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class QqShareHandler extends ShareChannelHandler {

    private final String qqPlatform;

    public QqShareHandler(AudioLiveRoomBaseFragment fragment) {
        super(fragment);
        qqPlatform = "qq";
    }

    @Override
    public void onEvent(int which, int id, int status, Object param) {
        switch (id) {
            // share succeeded
            case 1:
                // This is logged before the type check, so record shares are tracked as successes
                // too.
                logShare(qqPlatform, "0", "");
                String shareType = RoomRecordShareTypeModel.getInstance().getShareType();
                // A record share stops here, with no redirect message, report or toast, and the
                // type stays "record".
                if ("record".equals(shareType)) {
                    return;
                }
                RoomMessageSender.shareLiveRedirect(qqPlatform, shareType);
                // The type is reset after a live share, so the next share starts as live.
                RoomRecordShareTypeModel.getInstance().setShareType("live");
                reportShare(qqPlatform, String.valueOf(param), "status_" + status);
                ToastUtils.show(ContextUtils.getString(R.string.share_success));
                break;
            // share cancelled
            case 2:
                reportShare(qqPlatform, String.valueOf(param), "status_" + status);
                logShare(qqPlatform, "-1", "分享取消");
                ToastUtils.show(ContextUtils.getString(R.string.share_cancel));
                break;
            // share failed
            case 4:
                reportShare(qqPlatform, String.valueOf(param), "status_" + status);
                logShare(qqPlatform, "-1", "分享失败-原因未知");
                break;
        }
    }

    public void logShare(String channel, String resultType, String desc) {
        if (fragment == null) {
            return;
        }

        LiveModel liveModel = fragment.getLiveModel();
        if(liveModel == null) {
            // This branch dereferences RoomManager's creator, so creator must be set whenever
            // currentLive is.
            if(RoomManager.ins().currentLive != null) {
                ShareTracker.trackShareResult(resultType, desc, RoomManager.ins().currentLive.id, String.valueOf(RoomManager.ins().creator.id), channel);
            } else {
                ShareTracker.trackShareResult(resultType, desc, "0", "0", channel);
            }
        }  else {
            ShareTracker.trackShareResult(resultType, desc, liveModel.id, String.valueOf(liveModel.creator.id), channel);
        }
    }
}
