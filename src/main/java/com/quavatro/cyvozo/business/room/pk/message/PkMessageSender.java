/*
 * Builds JSON commands for room PK matching, match replies, closing and surrender, and sends each
 * through the room connection as a ROOM_MESSAGE. Every payload carries a "b" object from
 * UserViewUtils.buildStatJson with an event key, plus fields for that command. A JSONException is
 * only printed, and the object filled so far is still sent. The single instance is created eagerly
 * when the class loads.
 */
package com.quavatro.cyvozo.business.room.pk.message;

import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkInviteModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间 PK 消息发送
 */
public class PkMessageSender {
    /**
     * Created at class load; getInstance just returns it.
     */
    private static PkMessageSender instance = new PkMessageSender();

    private PkMessageSender() {
    }

    public static PkMessageSender getInstance() {
        return instance;
    }

    /**
     * 发送 PK 匹配请求
     *
     * @param liveId 被匹配方直播 ID
     */
    public void sendMatchRequest(String liveId) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.room_pk_match"));
            // matched_liveid is the target room and match_liveid this user's current room from
            // ClubManager, so the caller passes only the target.
            json.put("matched_liveid", liveId);
            json.put("match_liveid", ClubManager.getInstance().getLiveId());
            json.put("uid", UserManager.getInstance().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    /**
     * 发送 PK 匹配结果
     */
    public void sendMatchResponse(RoomPkInviteModel.InfoBean.AInfoBean aInfo,
                                  RoomPkInviteModel.InfoBean.AInfoBean bInfo, boolean result) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.room_pk_match_resp"));
            // Both party infos are serialized by SafeJsonUtils into a_info and b_info, and the
            // caller's boolean goes into result.
            json.put("a_info", SafeJsonUtils.toJson(aInfo));
            json.put("b_info", SafeJsonUtils.toJson(bInfo));
            json.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    /** 发送关闭 PK */
    public void sendCloseResponse(RoomPkInviteModel.InfoBean.AInfoBean aInfo,
                                  RoomPkInviteModel.InfoBean.AInfoBean bInfo) {
        JSONObject json = new JSONObject();
        try {
            // Uses the same event key as sendMatchResponse; a_close set to true takes the place of
            // result.
            json.put("b", UserViewUtils.buildStatJson("", "c.room_pk_match_resp"));
            json.put("a_info", SafeJsonUtils.toJson(aInfo));
            json.put("b_info", SafeJsonUtils.toJson(bInfo));
            json.put("a_close", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    /**
     * 发送投降消息
     *
     * @param matchedLiveId   被匹配方直播 ID
     * @param matchLiveId     匹配发起方直播 ID
     * @param surrenderLiveId 投降方直播 ID
     * @param pkId            PK ID
     */
    public void sendSurrender(String matchedLiveId, String matchLiveId,
                              String surrenderLiveId, String pkId) {
        JSONObject json = new JSONObject();
        try {
            // Carries both rooms, the surrendering room and pk_id, each as given by the caller.
            json.put("b", UserViewUtils.buildStatJson("", "c.room_pk_surrender"));
            json.put("matched_liveid", matchedLiveId);
            json.put("match_liveid", matchLiveId);
            json.put("surrender_liveid", surrenderLiveId);
            json.put("pk_id", pkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    private void send(JSONObject json) {
        // All four commands leave through this one call, so the command and channel are set in
        // this single place.
        com.quavatro.cyvozo.business.room.conn.RoomConnectionManager.sendInRoom(
                com.quavatro.cyvozo.conn.MessageCmd.ROOM_MESSAGE, json);
    }
}
