/*
 * Builds follow-user and app-list tracking events from loose string arguments and hands each to
 * Trackers for sending. The older sendFollowAction derives pos and obj_type from the page
 * position, content type and follow state, while sendFollowActionNew copies the caller's values as
 * given.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.crypto.ChecksumUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicAppGrab;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFollowUserAction;
import com.quavatro.cyvozo.tracker.Trackers;

@Deprecated
public final class LegacyTrackers implements ProguardKeep {
    public static final int ROOM_MAX_POSITION = 100;

    private LegacyTrackers() {
    }


    public static void sendFollowAction(
            int follow_uid,
            String pos,
            String action,
            String obj_id,
            String type,
            String role,
            String follow_state) {
        // The empty sub_obj_type makes the type "1" branch below report obj_type "live".
        sendFollowAction(follow_uid,
                pos,
                action,
                obj_id,
                type,
                role,
                follow_state,
                "");
    }

    public static void sendFollowAction(
            int follow_uid,
            String pos,
            String action,
            String obj_id,
            String type,
            String role,
            String follow_state,
            String sub_obj_type) {

        TrackFollowUserAction followUserAction = new TrackFollowUserAction();

        followUserAction.action = action;
        followUserAction.follow_uid = String.valueOf(follow_uid);
        followUserAction.obj_id = obj_id;
        followUserAction.role = role;
        followUserAction.obj_type = type;
        // pos starts as follow_state, not the pos argument; the branches below overwrite it only
        // for a few page positions.
        followUserAction.pos = follow_state;

        // Branch order matters: page positions are matched first, ignoring case, so a "mess" call
        // with type "1" reports obj_type "mess", not "live".
        if ("srh_wh".equalsIgnoreCase(pos)) {
            followUserAction.pos = "wh";
            followUserAction.obj_type = "srh";
        } else if ("result_otheruc".equalsIgnoreCase(pos)) {
            followUserAction.pos = "result_otheruc";
            followUserAction.obj_type = "srh";
        } else if ("srh_rec".equalsIgnoreCase(pos)) {
            followUserAction.pos = "list";
            followUserAction.obj_type = "srh";
        } else if ("mess".equalsIgnoreCase(pos) || "mess_list".equalsIgnoreCase(pos)) {
            followUserAction.obj_type = "mess";
        } else if ("1".equalsIgnoreCase(type)) {
            //直播
			if(StringUtils.isEmpty(sub_obj_type)){
				followUserAction.obj_type = "live";
			}else if (sub_obj_type.equals("friendlive")) {
				followUserAction.obj_type = "mlive";
			}else if (sub_obj_type.equals("normal_live")){
				followUserAction.obj_type = "live";
			}else{
				followUserAction.obj_type = sub_obj_type;
			}

        } else if ("2".equalsIgnoreCase(type)) {
            //录播
            followUserAction.obj_type = "record";
        } else if ("feed".equalsIgnoreCase(type)) {
            //动态
            followUserAction.obj_type = "feed";
        } else if ("4".equalsIgnoreCase(follow_state)) {
            //游戏
            followUserAction.obj_type = "game_guide";
        } else {
            // In this fallback obj_type stays the type argument unless one of these cases applies;
            // "user_relationship" changes pos only.
            if ("friendlive".equals(sub_obj_type)) {
                followUserAction.obj_type = "mlive";
            } else if ("otheruc".equalsIgnoreCase(pos)) {
                followUserAction.obj_type = "otheruc";
            } else if ("user_relationship".equalsIgnoreCase(pos)) {
                followUserAction.pos = "uc_fans_tab";
            }
        }

        Trackers.getInstance().sendTrackData(followUserAction);
    }

    public static void sendFollowActionNew(
            int follow_uid,
            String action,
            String obj_id,
            String obj_type,
            String role,
            String pos) {
        // A null token leaves the event's token field at its default.
        sendFollowActionNew(follow_uid, action, obj_id, obj_type, role, pos, null);
    }

    public static void sendFollowActionNew(
            int follow_uid, String action, String obj_id, String obj_type,
            String role, String pos, String token) {

        TrackFollowUserAction followUserAction = new TrackFollowUserAction();
        followUserAction.action = action;
        followUserAction.follow_uid = String.valueOf(follow_uid);
        followUserAction.obj_type = obj_type;
        followUserAction.obj_id = obj_id;
        followUserAction.role = role;
        followUserAction.pos = pos;

        if (token != null)
            followUserAction.token = token;

        Trackers.getInstance().sendTrackData(followUserAction);
    }

    public static void sendPackagesCommonLog(
            String des,
            String encryptList) {
        // The checksum call takes encryptList; the event built afterwards carries des as status
        // and an empty string as list.
        ChecksumUtils.verify(encryptList, "YOUR_PACKAGE_LIST_KEY");
        TrackBasicAppGrab basicAppGrab = new TrackBasicAppGrab();
        basicAppGrab.status = des;
        basicAppGrab.list = "";
        Trackers.getInstance().sendTrackData(basicAppGrab);

    }
}
