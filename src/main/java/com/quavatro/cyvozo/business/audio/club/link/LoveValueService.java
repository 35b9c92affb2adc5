/*
 * Singleton that builds room requests and sends them as ROOM_MSG through
 * RoomConnectionManager.sendInRoom. Each request nests a "b" block from buildStatJson naming the
 * method, next to the request's own fields.
 */
package com.quavatro.cyvozo.business.audio.club.link;

import com.quavatro.cyvozo.business.room.conn.RoomConnectionManager;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.conn.MessageCmd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveValueService {

    private static final LoveValueService instance = new LoveValueService();

    private static final String TAG = LoveValueService.class.getSimpleName();

    public static LoveValueService getInstance() {
        return instance;
    }

    public void sendKeepAlive(String liveid, int slot) {
        JSONObject jsonObject = new JSONObject();
        try {
            // "c.lka" is the method whose reply AudioClubMessageObserver turns into onKeepAlive.
            jsonObject.put("b", UserViewUtils.buildStatJson("", "c.lka"));
            jsonObject.put("slot", slot);
            jsonObject.put("liveid", liveid);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        // The send happens even when a put threw, so a partly filled object can still go out.
        RoomConnectionManager.sendInRoom(MessageCmd.ROOM_MSG, jsonObject);
    }

    public void sendToUsers(int userID, String liveId, int[] to) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("b", UserViewUtils.buildStatJson("", "c.cls"));
            jsonObject.put("userid", userID);
            jsonObject.put("liveid", liveId);
            JSONArray jsonArray = new JSONArray();
            // Ids keep the order of the array, and an empty array still sends an empty "to" list.
            for (int aTo : to) jsonArray.put(aTo);
            jsonObject.put("to", jsonArray);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.ROOM_MSG, jsonObject);
    }
}
