/*
 * Builds club link-mic requests as JSON and sends each one over the room connection under
 * MessageCmd.CLUB_LINK. Every request carries a "b" field, produced by UserViewUtils.buildStatJson
 * from an action key. Versioned requests get that field plus "version" from buildRequest. The
 * class keeps no state, so its calls need no particular order. A JSONException is printed; where
 * the send sits inside the try, the exception stops the send. sendLinkKeepAlive, sendAskKeepAlive
 * and sendMute send after the catch, so a partly built object still goes out.
 */
package com.quavatro.cyvozo.business.audio.club.link;

import com.quavatro.cyvozo.business.audio.club.AudioLogger;
import com.quavatro.cyvozo.business.room.conn.RoomConnectionManager;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.conn.MessageCmd;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubLinkSender implements LinkSender {


    @Override
    public void sendMicTo(int to, long version, int slt) {
        try {
            // Sends c.hcm addressed to user to for seat slt; unlike most senders here, it writes
            // no log line.
            JSONObject object = buildRequest("c.hcm", version);
            object.put("to", to);
            object.put("slt", slt);
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 观众对上麦请求回复 [c.hbm]
     */
    public void ackMicUser(String ans, long version, int slt) {
        try {
            JSONObject object = buildRequest("c.hbm", version);
            object.put("ans", ans);
            object.put("slt", slt);
            // location and position are fixed values, not derived from any parameter.
            object.put("location", "北京");
            object.put("position", ",");
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
            AudioLogger.log("ClubLinkSender", "userAckMic: " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 观众发起上麦请求 [c.hpm]
     */
    public void sendMicRequest(long version) {
        try {
            // Carries only the stat field and version, with no seat or target.
            JSONObject object = buildRequest("c.hpm", version);
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退麦 [c.hem]
     */
    @Override
    public void quitMic(long version, int slt) {
        try {
            JSONObject object = buildRequest("c.hem", version);
            object.put("slt", slt);
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
            AudioLogger.log("ClubLinkSender", "quitMic: " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 对被抱用户的回复 [c.hhbm]
     */
    public void ackBeingHugged(long version, String ans, int slt) {
        try {
            JSONObject object = buildRequest("c.hhbm", version);
            object.put("ans", ans);
            object.put("slt", slt);
            // position and location are fixed, and location is sent as an empty string.
            object.put("position", ",");
            object.put("location", "");
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
            AudioLogger.log("ClubLinkSender", "HUG c.hhbm userAckBeingHugged: " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 抱人的发给后端请求 [c.hhu]
     */
    @Override
    public void hugUser(int holdUid, int toSlt, long version) {
        try {
            JSONObject object = buildRequest("c.hhu", version);
            // When toSlt is -1 the to_slt key is left out entirely, so hugUser(42, -1, v) sends
            // only b, version and hold_uid.
            if (toSlt != -1) {
                object.put("to_slt", toSlt); // 被抱用户原来的位置,-1:未上过麦的
            }
            object.put("hold_uid", holdUid); // 被抱用户的id
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
            AudioLogger.log("ClubLinkSender", "HUG hugUser: " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请上麦 [c.hla]
     */
    @Override
    public void applyLink(long version, String tp, String linkId, int toDisSlt) {
        try {
            JSONObject object = buildRequest("c.hla", version);
            object.put("tp", tp); // auto:自动, user:普通用户直接上麦, admin:管理员强制上麦
            object.put("link_id", linkId);
            object.put("to_dis_slt", toDisSlt); // 上麦座位位置
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
            AudioLogger.log("ClubLinkSender", "apply: " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接受连麦邀请 [c.hlc]
     *
     * @param liveId  直播间id
     * @param slt     上麦座位
     */
    @Override
    public void acceptApply(long version, String liveId, int slt, int to) {
        try {
            JSONObject object = buildRequest("c.hlc", version);
            object.put("liveid", liveId); // 直播间id
            object.put("to", to); // 接受的请求的id
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
            AudioLogger.log("ClubLinkSender", "acceptApply: " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    @Override
    public void muteUser(int mute, String from, int auto) {
        try {
            // Built directly rather than through buildRequest, so this request has no version
            // field.
            JSONObject obj = new JSONObject();
            obj.put("b", UserViewUtils.buildStatJson("", "c.mtfb")); // 禁麦
            obj.put("mute", mute); // 1：禁麦，0：开麦
            obj.put("from", from); // 用户id
            // auto is forwarded unchanged, as the same flag is in sendMute.
            obj.put("auto", auto);
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, obj);
            AudioLogger.log("ClubLinkSender", "MUTE mute: " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts every versioned request; because it throws JSONException, a failure here makes each
     * caller's catch block skip the send.
     */
    private JSONObject buildRequest(String key, long version) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("b", UserViewUtils.buildStatJson("", key));
        object.put("version", version);
        return object;
    }

    /**
     * Declared only on ClubLinkSender, not on LinkSender. It is reachable only through this
     * concrete type, as are ackMicUser, sendMicRequest, ackBeingHugged and setSeatAutoUpMic.
     */
    public void sendLinkKeepAlive(String liveId, int slot) {
        JSONObject object = new JSONObject();
        try {
            object.put("b", UserViewUtils.buildStatJson("", "c.lka"));
            // liveid
            object.put("liveid", liveId);
            // slot :slot对应连麦对象的id,主动断开连麦的时候需要带上此字段,其它时候选填
            object.put("slot", slot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged through AppLogger rather than AudioLogger.
        AppLogger.info("ClubLinkSender", "sendLinkKeepAlive:" + object);
        // Sits outside the try, so a failed put still sends the partial object.
        RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
    }

    @Override
    public void sendAskKeepAlive(String liveId) {
        JSONObject object = new JSONObject();
        try {
            object.put("b", UserViewUtils.buildStatJson("", "c.ask_lka"));
            // liveid
            object.put("liveid", liveId);
            // live_type is fixed, so every ask request names the same live type.
            object.put("live_type", "residentlive");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("ClubLinkSender", "sendAskKeepAlive:" + object);
        RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
    }

    @Override
    public void sendMute(String liveId, int userId, int mute, int auto) {
        JSONObject object = new JSONObject();
        try {
            object.put("b", UserViewUtils.buildStatJson("", "c.mt"));
            // liveid
            object.put("liveid", liveId);
            object.put("userid", userId);
            //  操作人的id
            object.put("op_uid", UserManager.getInstance().getUid());
            //  0:开麦，1:禁麦
            object.put("mute", mute);
            object.put("auto", auto);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with no log line, unlike the c.mtfb path in muteUser.
        RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
    }

    /**
     * 设置座位自动上麦;
     * [c.st]
     *
     * @param userId  用户id
     * @param slt     上麦的座位
     * @param self    0:否,1:是
     */
    public void setSeatAutoUpMic(long version, int userId, int slt, int self) {
        try {
            // Wraps a single seat object in the seats array, using the same 0/1 values as
            // LinkSeatModel.self. For example, setSeatAutoUpMic(v, 7, 2, 1) sends userid 7 and
            // seats [{"dis_slt":2,"self":1}].
            JSONObject object = buildRequest("c.st", version);
            object.put("userid", userId);
            JSONObject seatObj = new JSONObject();
            seatObj.put("dis_slt", slt);
            seatObj.put("self", self);
            JSONArray list = new JSONArray();
            list.put(seatObj);
            object.put("seats", list);
            RoomConnectionManager.sendInRoom(MessageCmd.CLUB_LINK, object);
            AudioLogger.log("ClubLinkSender", "setSeatAutoUpMic: " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
