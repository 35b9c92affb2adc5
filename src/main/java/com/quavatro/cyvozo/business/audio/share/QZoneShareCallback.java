/*
 * Handles QQ Zone share outcome events for an audio live room: onEvent switches on the result
 * code, shows a toast and records the outcome through logShare and the inherited reportShare. On
 * success it also sends a room share-redirect message with the stored share type, then resets that
 * type to "live". logShare takes the room ids from the fragment's live model, falls back to the
 * room manager's current live, and uses "0" when neither exists.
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

public class QZoneShareCallback extends ShareChannelHandler {
	/**
	 * Three spellings name one platform: "qqzone" for reportShare, "qzone" for the room redirect
	 * message, and the literal "qq_zone" for logShare.
	 */
	private final String qqZonePlatform = "qqzone";
	private final String qzonePlatform = "qzone";

	public QZoneShareCallback(AudioLiveRoomBaseFragment fragment) {
		super(fragment);

	}

	@Override
	public void onEvent(int what, int code, int code2, Object obj) {
		switch (code) {
		// success
		case 1:
			ToastUtils.show(ContextUtils.getString(R.string.share_success));
			logShare("qq_zone", "0", "");
			final String srctype = RoomRecordShareTypeModel.getInstance().getShareType();
			// logShare has already run, so a record share is still tracked but sends no redirect,
			// keeps its share type and never reaches reportShare.
			if("record".equals(srctype)){
				return;
			}
			RoomMessageSender.shareLiveRedirect(qzonePlatform, srctype);
			RoomRecordShareTypeModel.getInstance().setShareType("live");
			reportShare(qqZonePlatform, String.valueOf(obj), "status_" + code2);
			break;
		// failure
		case 4:
			ToastUtils.show(ContextUtils.getString(R.string.share_failure));
			reportShare(qqZonePlatform, String.valueOf(obj), "status_" + code2);
			logShare("qq_zone", "-1", "分享失败-原因未知");
			break;
		// cancelled
		case 2:
			ToastUtils.show(ContextUtils.getString(R.string.share_cancel));
			reportShare(qqZonePlatform, String.valueOf(obj), "status_" + code2);
			logShare("qq_zone", "-1", "分享取消");
			break;
		default:
			break;
		}
	}
	
	public void logShare(String platform, String status, String errmsg){
		if(fragment==null){
			return;
		}
		final LiveModel liveModel = fragment.getLiveModel();
		if(liveModel==null){
			if(RoomManager.ins().currentLive != null)
				ShareTracker.trackShareResult(status, errmsg, RoomManager.ins().currentLive.id, 
								String.valueOf(RoomManager.ins().creator.id), platform);
			else
				ShareTracker.trackShareResult(status, errmsg, "0", "0", platform);
			
		}else{
			ShareTracker.trackShareResult(status, errmsg, liveModel.id, String.valueOf(liveModel.creator.id), platform);
		}
	}
}
