/*
 * Sends share analytics records through Trackers: a click, a staged share action and a share
 * result, plus a helper that names the sharer's role. trackShareAction stamps the current time
 * into lastTimestamp. trackShareResult copies that stamp, so a result is tied to the most recent
 * action, which therefore has to be sent first.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareAction;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareResult;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.tracker.Trackers;

public class ShareTracker {
	
	/**
	 * Shared by every caller in the process. It stays null until the first trackShareAction, and a
	 * later action overwrites it even if an earlier share's result has not been sent yet.
	 */
	public static String lastTimestamp;
	
	public static void trackShareClick( String liveid, String enterfrom){
		TrackShareClick trackShareClick = new TrackShareClick();
		trackShareClick.obj_id = liveid;
		trackShareClick.enter = enterfrom;
		Trackers.getInstance().sendTrackData(trackShareClick);
	}
	
	public static void trackShareAction( String shareType, String shareState, String obj_id, String creatorId, String role, String platform, String method){
		TrackShareAction trackShareAction = new TrackShareAction();
		trackShareAction.type = shareType;
		trackShareAction.stage = shareState;
		trackShareAction.obj_id = obj_id;
		trackShareAction.obj_uid = creatorId;
		trackShareAction.role = role;
		trackShareAction.platform = platform;
		trackShareAction.method = method;
		trackShareAction.timestamp = String.valueOf(System.currentTimeMillis());
		lastTimestamp = trackShareAction.timestamp;
		
		Trackers.getInstance().sendTrackData(trackShareAction);
	}
	
	public static void trackShareResult(String status, String errmsg, String obj_id, String creatorId, String platform){
		TrackShareResult trackShareResult = new TrackShareResult();
		trackShareResult.status = status;
		trackShareResult.errmsg = errmsg;
		trackShareResult.obj_id = obj_id;
		trackShareResult.obj_uid = creatorId;
		trackShareResult.platform = platform;
		trackShareResult.timestamp = lastTimestamp;
		
		Trackers.getInstance().sendTrackData(trackShareResult);
	}
	
	
	public static String resolveShareRole(LiveModel liveModel, boolean isManager){
		String share_role = "user";
		
		// The creator check wins over isManager, so a creator who is also a manager reports
		// "liver"; a null model or creator falls to the manager or "user" case.
		if (liveModel != null && liveModel.creator != null && liveModel.creator.id == UserManager.getInstance().getUid()) {
			share_role = "liver";
		}else if(isManager){
			share_role = "manager";
		}
		
		return share_role;
	}


}
