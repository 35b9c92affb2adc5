/*
 * Handles WeChat share outcome events for an audio live room, covering both chats and Moments.
 * Each event first reads the WeChat helper's scene to set shareChannel, then switches on the
 * result code to record the outcome through logShare and the inherited reportShare. On success it
 * also sends a room share-redirect message and resets the stored share type to "live", except for
 * record shares.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.business.room.conn.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class WechatShareCallback extends ShareChannelHandler {
	/**
	 * Rewritten from the helper's scene at the start of every onEvent; the initial value only
	 * stands before the first event.
	 */
	private String shareChannel = "wechat_friends";
	private final String wechatPlatform = "wechat";
	private final String momentsPlatform = "moments";

	public WechatShareCallback(AudioLiveRoomBaseFragment fragment) {
		super(fragment);

	}

	@Override
	public void onEvent(int what, int code, int code2, Object obj) {
		int wxscene = WxShareHelper.getInstance(fragment.getActivity()).scene;
		// Scene 1 maps to the timeline channel; 0 and any other scene map to friends, which makes
		// isChat true.
		switch (wxscene) {
		case 1:
			shareChannel = "wechat_timeline";
			break;
		case 0:
			shareChannel = "wechat_friends";
			break;
		default:
			shareChannel = "wechat_friends";
			break;
		}

		// The paths below use three names for one target: shareChannel for reportShare, "weixin"
		// or "weixin_zone" for logShare, and "wechat" or "moments" for the room redirect.
		final boolean isChat = shareChannel.equals("wechat_friends");

		switch (code) {
		// authorization failed
		case 3:
			reportShare(shareChannel, String.valueOf(obj), "status_" + code2);
			logShare(isChat?"weixin":"weixin_zone","-1","分享授权失败");
			break;
		// success
		case 1:
			logShare(isChat?"weixin":"weixin_zone","0","");
			final String srctype = RoomRecordShareTypeModel.getInstance().getShareType();
			// The record return comes after logShare, so record shares are still tracked but skip
			// the redirect, the type reset and reportShare.
			if("record".equals(srctype)){
				return;
			}
			RoomMessageSender.shareLiveRedirect(isChat ? wechatPlatform : momentsPlatform, srctype);
			RoomRecordShareTypeModel.getInstance().setShareType("live");
			reportShare(shareChannel, String.valueOf(obj), "status_" + code2);
			break;
		// cancelled
		case 2:
			reportShare(shareChannel, String.valueOf(obj), "status_" + code2);
			logShare(isChat?"weixin":"weixin_zone","-1","分享取消");
			break;
		// failure
		case 4:
			reportShare(shareChannel, String.valueOf(obj), "status_" + code2);
			logShare(isChat?"weixin":"weixin_zone","-1","分享失败-原因未知");
			break;
		// Negative codes are tracked only through logShare; errmsg holds the error constant's
		// name as text.
		case -3:
			logShare(isChat?"weixin":"weixin_zone","-1","BaseResp.ErrCode.ERR_SENT_FAILED");
			break;
		case -1:
			logShare(isChat?"weixin":"weixin_zone","-1","BaseResp.ErrCode.ERR_COMM");
			break;
		case -5:
			logShare(isChat?"weixin":"weixin_zone","-1","BaseResp.ErrCode.ERR_UNSUPPORT");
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
