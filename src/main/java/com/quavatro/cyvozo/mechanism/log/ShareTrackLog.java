/*
 * Sends share tracking records: one when a share action is triggered and one with its outcome. The
 * static timestamp links them: sendShareAction stamps it with the current time, and
 * sendShareResult reuses whatever value it last holds, so a result is paired with the most recent
 * action.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareAction;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareResult;
import com.quavatro.cyvozo.tracker.Trackers;

public class ShareTrackLog {
    /**
     * Volatile so a value written on one thread is seen by a result sent from another.
     */
    private static volatile String timestamp;

    //分享动作点击打点 role 0主播、1用户、2管理员
    public static void sendShareAction(String obj_id, int obj_uid, String role, String extension, String platform, String method, String type, String content_id, String stage) {
        TrackShareAction action = new TrackShareAction();
        action.method = method;
        action.type = type;
        action.stage = stage;
        action.obj_id = obj_id;
        action.obj_uid = String.valueOf(obj_uid);
        action.role = toRoleName(role);
        setTimestamp(String.valueOf(System.currentTimeMillis()));
        action.timestamp = timestamp;
        action.platform = platform;
        Trackers.getInstance().sendTrackData(action);
    }

    //将角色编号转为角色名，其他值原样返回
    private static String toRoleName(String role) {
        // For example "1" becomes "user", while "5" or null are returned unchanged.
        if ("0".equalsIgnoreCase(role)) {
            role = "liver";
        } else if ("1".equalsIgnoreCase(role)) {
            role = "user";
        } else if ("2".equalsIgnoreCase(role)) {
            role = "manager";
        }
        return role;
    }

    //分享动作结果打点
    public static void sendShareResult(String obj_id, int obj_uid, String platform, String status, String errmsg, String extension) {
        TrackShareResult result = new TrackShareResult();
        result.obj_uid = String.valueOf(obj_uid);
        result.obj_id = obj_id;
        result.errmsg = errmsg;
        result.platform = platform;
        result.status = status;
        // If no action or setTimestamp call came first, timestamp is null and this yields the text
        // "null".
        result.timestamp = String.valueOf(timestamp);
        Trackers.getInstance().sendTrackData(result);
    }

    public static void setTimestamp(String timestamp) {
        ShareTrackLog.timestamp = timestamp;
    }

}
