/*
 * Static entry points that build the JSON payload for each room action and send it through
 * RoomConnectionManager.sendInRoom, which drops it when no room is active. Every payload starts
 * with a "b" object from UserViewUtils.buildStatJson carrying the action code, followed by the
 * action's fields, and sendInRoom then adds the current liveid. initRoom and releaseRoom bracket a
 * visit by attaching RoomManager to RoomEventBus and entering or leaving the connection. JSON
 * errors are printed, and the partly built payload is still sent.
 */
package com.quavatro.cyvozo.business.room.conn;

import android.text.TextUtils;

import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftUserParams;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendRequest;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.redpacket.RedPacketManager;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.conn.MessageCmd;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间连接消息发送器
 */
public class RoomMessageSender {

    public static void initRoom(String liveId, int bizId, String enterFrom, int fromUid) {
        // The listener is added before entering, so messages arriving right after the enter
        // message reach RoomManager.
        RoomEventBus.getInstance().addListener(RoomManager.ins());
        RoomConnectionManager.enterRoom(liveId, enterFrom, bizId, fromUid);
    }

    public static void releaseRoom() {

        RoomEventBus.getInstance().removeListener(RoomManager.ins());
        // clearObservers removes every observer of RoomEventBus, not only RoomManager, before the
        // connection is left.
        RoomEventBus.getInstance().clearObservers();
        RoomConnectionManager.leaveRoomIfActive();
    }

    public static void setRoomPassword(int userId, String liveId, String pwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.setRoomPwd"));
            json.put("userid", userId);
            json.put("liveid", liveId);
            json.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.GENERAL_REQUEST, json);
    }

    public static void sendChat(String content, int to, int msgType) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.ch"));
            json.put("tp", "pub");
            json.put("c", content);
            json.put("to", to);
            json.put("msg_type", msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.CHAT, json);
    }

    public static void kickUser(int uid, String liveId, int curUid) {
        // The request takes a list of ids even though a single uid is kicked; curUid goes in as
        // userid.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(uid);
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.lku"));
            json.put("ids", jsonArray);
            json.put("liveid", liveId);
            json.put("userid", curUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.KICK_USER, json);
    }

    /** Forbids a user to chat in the current room (the server answers "c.cf"). */
    public static void forbidChat(int uid) {
        sendForbidChat("c.cf", uid);
    }

    /** Lets a forbidden user chat again in the current room (the server answers "c.dcf"). */
    public static void removeForbidChat(int uid) {
        sendForbidChat("c.dcf", uid);
    }

    /**
     * Forbid and allow share one payload, an ids list holding the single uid, sent as
     * GENERAL_REQUEST; only the action code in "b" differs.
     */
    private static void sendForbidChat(String action, int uid) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(uid);
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", action));
            json.put("ids", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.GENERAL_REQUEST, json);
    }

    private static String getSelfNick() {
        UserModel user = UserManager.getInstance().getUserModel();
        // An absent user model gives an empty nick, so the shared text is then the string resource
        // alone.
        return user != null ? user.nick : "";
    }

    public static void shareLive(String pf, String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.sl"));
            json.put("type", title);
            json.put("c", getSelfNick() + ContextUtils.getString(R.string.live_shared_live));
            json.put("pf", pf);
            json.put("action_share", true);
            // A pending red packet room id is attached once and then cleared in RedPacketManager,
            // so the next share carries no packet_id.
            if (!TextUtils.isEmpty(RedPacketManager.INSTANCE.getRoomId())) {
                json.put("packet_id", RedPacketManager.INSTANCE.getRoomId());
                RedPacketManager.INSTANCE.setRoomId("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.SHARE, json);
    }

    public static void followUser(int uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.cf"));
            json.put("to", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.FOLLOW, json);
    }

    /**
     * Unfollow goes out as GENERAL_REQUEST, unlike follow, which uses the FOLLOW command.
     */
    public static void unfollowUser(int uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.dcf"));
            json.put("to", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.GENERAL_REQUEST, json);
    }

    public static void sendContinueGift(ReqContinueGiftEndParam p) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.gc"));
            // Receivers are chosen in order: club receivers when rcv_info has entries, otherwise
            // link params, otherwise a nonzero buz_id alone; gift_id and combo_code are added in
            // every case.
            if (p.clubSendGiftParams != null && !CollectionUtils.isEmpty(p.clubSendGiftParams.rcv_info)) {
                json.put("rcv_info", buildRcvInfo(p.clubSendGiftParams));
                json.put("sg_type", p.clubSendGiftParams.sg_type);
            } else if (p.params != null) {
                if (!p.params.isHost) {
                    json.put("link_id", p.params.link_id);
                    // link_num is sent one higher than stored, for example 2 becomes 3; a host
                    // sender sends no link fields.
                    json.put("link_num", p.params.link_num + 1);
                    json.put("rcv", p.params.rcv);
                }
                // A params.type of 0 sets buz_id to 1200 whether or not the sender is the host.
                if (p.params.type == 0) {
                    json.put("buz_id", 1200);
                }
            } else if (p.buz_id != 0) {
                json.put("buz_id", p.buz_id);
            }

            json.put("gift_id", p.gift_id);
            json.put("combo_code", p.combo_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.GIFT_CONTINUE_END, json);
    }

    public static void sendGift(GiftSendRequest request) {
        // A null request or a sendType of 0 sends buz_id 0; any other sendType is itself used as
        // buz_id.
        if (request == null || request.sendType == 0) {
            sendGiftWithBuzId(request, 0);
        } else {
            sendGiftWithBuzId(request, request.sendType);
        }
    }

    public static void sendGiftWithBuzId(GiftSendRequest request, int buz_id) {
        JSONObject json = new JSONObject();
        try {
            json.put("b", UserViewUtils.buildStatJson("", "c.g"));
            json.put("id", request.giftId);
            json.put("repeat", request.rcv);
            json.put("bundle", request.linkNum);

            // The alert switch defaults to 2 when unset and is sent as stored. The write-back
            // turns a stored 0 into 2, so 0 is sent once and the next gift sends 2.
            int switch_backup = PreferenceCache.getInstance().getInt("GIFT_CONSUME_ALERT_SWITCH", 2);

            json.put("alert_switch", switch_backup == 0 ? 0 : switch_backup);

            switch_backup = switch_backup != 0 ? switch_backup : 2;
            PreferenceCache.getInstance().putInt("GIFT_CONSUME_ALERT_SWITCH", switch_backup);

            JSONArray heart_color = new JSONArray();
            // Without a heart colour in RoomManager, the fixed RGB 109, 198, 232 is sent as "cl".
            HeartColor heartColor = RoomManager.ins().heartColor;
            if (heartColor != null) {
                heart_color.put(heartColor.R);
                heart_color.put(heartColor.G);
                heart_color.put(heartColor.B);
            } else {
                heart_color.put(109);
                heart_color.put(198);
                heart_color.put(232);
            }
            json.put("cl", heart_color);
            json.put("seq", request.comboNum);
            json.put("gt", request.userId);
            json.put("combo_code", request.comboCode);
            json.put("buz_id", buz_id);
            json.put("bz_type", request.linkDisSlt);
            // Club receivers with entries take precedence over extraParams. buz_id can be
            // overwritten later, by 1200 when extraParams.type is 0 and then by 1700 when sendType
            // is 1700, so the last of these wins.
            if (request.clubSendGiftParams != null && !CollectionUtils.isEmpty(request.clubSendGiftParams.rcv_info)) {   //公会礼物连接
                json.put("rcv_info", buildRcvInfo(request.clubSendGiftParams));
                json.put("sg_type", request.clubSendGiftParams.sg_type); //公会送礼方式
            } else if (request.extraParams != null) {
                if (!request.extraParams.isHost) {
                    // Here the link fields go in a nested params object, unlike sendContinueGift,
                    // which puts them at top level; link_num is again sent plus one.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("link_id", request.extraParams.link_id);
                    jsonObject.put("link_num", request.extraParams.link_num + 1);
                    json.put("params", jsonObject);
                    json.put("rcv", request.extraParams.rcv);
                }
                if (request.extraParams.type == 0) {
                    json.put("buz_id", 1200);
                }
            }
            if (request.sendType == 1700) {
                json.put("buz_id", 1700);
            }
            // A userId of 6 adds the gift model's id as vehicle_child_id and, when the model has a
            // resource, that resource's id.
            if (request.userId == 6) {
                if (request.giftModel.resource != null) {
                    json.put("vehicle_res_id", request.giftModel.resource.id);
                }
                json.put("vehicle_child_id", request.giftModel.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomConnectionManager.sendInRoom(MessageCmd.SEND_GIFT, json);
    }

    private static JSONArray buildRcvInfo(ClubSendGiftParams clubSendGiftParams) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        int size = clubSendGiftParams.rcv_info.size();
        // Null entries are skipped, so the array can be shorter than rcv_info; each kept entry
        // becomes an object with uid and pos.
        for (int i = 0; i < size; i++) {
            ClubSendGiftUserParams userParams = clubSendGiftParams.rcv_info.get(i);
            if (userParams != null) {
                JSONObject userJson = new JSONObject();
                userJson.put("uid", userParams.uid);
                userJson.put("pos", userParams.pos);
                jsonArray.put(userJson);
            }
        }
        return jsonArray;
    }

    public static void shareLiveRedirect(String liveTitle, String shareTitle) {
        // liveTitle becomes shareLive's pf and shareTitle its type.
        shareLive(liveTitle, shareTitle);
    }
}
