/*
 * Tells whether a connection message belongs to a room: its liveid, "0" when absent, must equal
 * the room's id or be "0"; a null message never matches.
 */
package com.quavatro.cyvozo.business.room.conn;

import android.text.TextUtils;

import org.json.JSONObject;

public class LiveIdHelper {

    public static boolean isLiveIdMatch(JSONObject message, String liveId) {
        if (message == null) {
            return false;
        }
        String msgLiveId = getLiveId(message);
        return TextUtils.equals(msgLiveId, liveId) || TextUtils.equals(msgLiveId, "0");
    }

    public static String getLiveId(JSONObject message) {
        return message.optString("liveid", "0");
    }

}
