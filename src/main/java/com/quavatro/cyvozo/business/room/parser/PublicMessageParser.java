/*
 * Turns one room push event, a JSON object whose "tp" field names its kind, into a PublicMessage
 * with a numeric type code and the fields that kind carries; parse is the single entry point and
 * the other methods are helpers it calls for users, gifts, colours and notices. Some kinds never
 * yield a message: "lmt" and "cfg" only write chat, like and gift limits into the RoomManager
 * singleton, "toast_v2" only shows a toast, and "low_vip" only parses a user. Parsing also has
 * side effects on shared state: parseGifts adds gift points to RoomManager.receivedGoldCount, and
 * parseUser and syncLevel copy the logged-in user's VIP level and level into UserManager and
 * RoomManager.
 */
package com.quavatro.cyvozo.business.room.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvozo.gift.resource.WorthyGiftPubMessageModel;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.game.bubble.entity.RewardPubMessageModel;
import com.quavatro.cyvozo.business.room.entity.ActionModel;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.HighLightModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.RoomFreqModel;
import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;
import com.quavatro.cyvozo.business.room.entity.RoomPubTipsMsg;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.entity.UserEnterRoomModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.RoomTag;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.util.UnicodeUtil;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.render.EmojiEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers; every result is built fresh from the JSON passed in, apart from the
 * RoomManager and UserManager fields noted below.
 */
public class PublicMessageParser {
    private static Gson gson;

    /**
     * Dispatches on "tp" through a chain of string comparisons; a null info, an empty tp or an
     * unrecognised tp all give null, so callers must treat null as "nothing to show" rather than
     * as an error.
     */
    public static PublicMessage parse(String liveid, JSONObject info) {
        if (info == null) {
            return null;
        }
        // Events whose "rcv" equals the logged-in uid are dropped before any parsing; a missing
        // "rcv" reads as 0 through optInt.
        if (info.optInt("rcv") == UserManager.getInstance().getUid()) {
            return null;
        }
        String tp = info.optString("tp");
        if (StringUtils.isEmpty(tp)) {
            return null;
        }
        // Type 14 carries only a count taken from "num"; optInt turns a missing or non-numeric
        // value into 0.
        if ("iu".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 14;
            try {
                msg.iu = info.optInt("num");
            } catch (Exception e) {
                msg.iu = RoomManager.ins().goldCount;
            }
            return msg;
        } else if ("pp".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 10;
            msg.content = info.optString("c");
            msg.time = info.optInt("t", 0);
            return msg;

        } else if ("pub".equals(tp) || "pub_gc".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 1;
            msg.fromUser = parseUser(info.optJSONObject("from"));
            if (msg != null) {
                // Runs before anything else reads fromUser, so a level change for the current room
                // user is stored in the managers even if the message is later returned as a gift.
                syncLevel(msg.fromUser);
            }
            msg.content = UnicodeUtil.sanitize(info.optString("c"));
            msg.toUserId = info.optInt("to");
            // Defaults to 1 when the key is absent, so older payloads without "show_chat" count as
            // shown.
            msg.show_chat = info.optInt("show_chat", 1);
            msg.ec = info.optString("ec");
            msg.toUser = parseUser(info.optJSONObject("g_to"));

            msg.rcv = info.optInt("rcv");
            msg.fs = info.optBoolean("fs");
            msg.isLocalMessage = info.optBoolean("is_local_message", false);
            msg.sub_tp = info.optString("sub_tp");

            // The card-effect hint is attached only when the nested object exists; otherwise
            // mSpineHintModel is left as PublicMessage sets it.
            JSONObject card_effect = info.optJSONObject("card_effect");
            if (card_effect != null) {
                SpineHintModel model = new SpineHintModel();
                model.isShow = card_effect.optInt("show_card");
                model.hintContent = card_effect.optString("c");
                msg.mSpineHintModel = model;
            }

            // A "gpub" sub-type carries one gift as flat top-level fields rather than a "gift"
            // object, so it becomes type 8 with a single gift and returns before the gift-list
            // parsing below.
            if (msg.sub_tp != null && !msg.sub_tp.isEmpty() && msg.sub_tp.equals("gpub")) {
                ServerGiftModel giftModel = new ServerGiftModel();
                giftModel.id = info.optInt("gift_id");
                giftModel.res_id = info.optInt("res_id");
                giftModel.name = info.optString("gift_name");
                giftModel.seq = info.optInt("seq");

                msg.type = 8;
                msg.gift = giftModel;
                return msg;
            }

            JSONObject gift = info.optJSONObject("gift");
            // parseGifts returns null for a missing object, so only a present "gift" object with
            // at least one entry turns the message into a gift message (type 8) with the gift
            // list.
            List<ServerGiftModel> gifts = parseGifts(gift);
            if (!CollectionUtils.isEmpty(gifts)) {
                msg.type = 8;
                msg.gifts = gifts;
                if (msg.rcv == UserManager.getInstance().getUid()) {
                    return null;
                }
                msg.content = UnicodeUtil.sanitize(info.optString("c"));
            }
            return msg;
        } else if ("pub_reward".equals(tp)) {
            // "live_blk" entries are collected as strings; when the array is missing or empty the
            // message still gets a zero-length blk array, never null.
            JSONArray banIds = info.optJSONArray("live_blk");
            List<String> idList = new ArrayList<String>();
            if (banIds != null && banIds.length() > 0) {
                for (int i = 0; i < banIds.length(); i++) {
                    idList.add(banIds.optString(i));
                }
            }
            // The room id comes from the live currently held by RoomManager, or from ClubManager
            // when there is none, so the liveid argument is not used for this kind.
            String liveId;
            if (RoomManager.ins().currentLive != null) {
                liveId = RoomManager.ins().currentLive.id;
            } else {
                liveId = ClubManager.getInstance().getLiveId();
            }

            // Type 69: the nested "gift" object is deserialized whole into a RewardPubMessageModel
            // by Gson instead of being read field by field.
            PublicMessage msg = new PublicMessage(liveId);
            msg.type = 69;
            msg.fromUser = parseUser(info.optJSONObject("from"));

            if (msg != null) {
                syncLevel(msg.fromUser);
            }
            msg.content = UnicodeUtil.sanitize(info.optString("c"));
            msg.reward = parseReward(info.optJSONObject("gift"));
            msg.blk = idList.toArray(new String[0]);
            return msg;
        } else if ("pub_high".equals(tp)) {
            // Handled like "pub_reward" (blocklist and the same choice of room id), but it becomes
            // type 72 with a "showid" and a WorthyGiftPubMessageModel.
            JSONArray banIds = info.optJSONArray("live_blk");
            List<String> idList = new ArrayList<String>();
            if (banIds != null && banIds.length() > 0) {
                for (int i = 0; i < banIds.length(); i++) {
                    idList.add(banIds.optString(i));
                }
            }
            String liveId;
            if (RoomManager.ins().currentLive != null) {
                liveId = RoomManager.ins().currentLive.id;
            } else {
                liveId = ClubManager.getInstance().getLiveId();
            }

            PublicMessage msg = new PublicMessage(liveId);
            msg.type = 72;
            msg.fromUser = parseUser(info.optJSONObject("from"));

            if (msg != null) {
                syncLevel(msg.fromUser);
            }
            msg.content = UnicodeUtil.sanitize(info.optString("c"));
            msg.showId = info.optString("showid");
            msg.worthyGift = parseWorthyGift(info.optJSONObject("gift"));
            msg.blk = idList.toArray(new String[0]);
            return msg;

        } else if ("jre".equals(tp)) {
            // Entry events (type 13) read the user from "u" and the text from "ct", not from
            // "from" and "c" as the chat kinds do.
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 13;
            msg.eid = info.optInt("eid");
            msg.content = UnicodeUtil.sanitize(info.optString("ct"));
            msg.fromUser = parseUser(info.optJSONObject("u"));
            msg.commonResId = info.optInt("common_res_id");
            //svga现有资源
            msg.svgaCommonResId = info.optInt("svga_common_res_id");
            //没有svga房间入场特效
            msg.vehicleResId = info.optInt("vehicle_res_id", 0);
            // isSvgaResource is set to false only when both the SVGA resource id and the vehicle
            // resource id are 0 or missing; any non-zero id leaves the field untouched.
            if (msg.svgaCommonResId == 0 && msg.vehicleResId == 0) {
                msg.isSvgaResource = false;
            }
            return msg;

        } else if ("ff".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 15;
            msg.followHintModel = parseFollowHint(info);
            msg.fs = info.optBoolean("fs");
            return msg;

        } else if ("sys".equals(tp)) {
            // For model_type 2 the message is keyed to the current live or club room rather than
            // to the liveid argument; every other model_type, including a missing one (0), uses
            // the argument.
            int model_type = info.optInt("model_type", 0);
            PublicMessage msg;
            if (model_type == 2) {
                String liveId;
                if (RoomManager.ins().currentLive != null) {
                    liveId = RoomManager.ins().currentLive.id;
                } else {
                    liveId = ClubManager.getInstance().getLiveId();
                }
                msg = new PublicMessage(liveId);
            } else {
                msg = new PublicMessage(liveid);
            }
            // Heart colour, model_type, highlight and action are filled in before the type is
            // decided, so they stay on the message whether it ends up as type 68 or type 3.
            msg.heartColor = parseHeartColor(info.optJSONArray("gcl"));
            msg.model_type = model_type;
            JSONObject highLight = info.optJSONObject("high_light");
            if (highLight != null) {
                msg.highLight = SafeJsonUtils.fromJson(highLight.toString(), HighLightModel.class);
            }
            JSONObject action = info.optJSONObject("action");
            if (action != null) {
                msg.action = SafeJsonUtils.fromJson(action.toString(), ActionModel.class);
            }
            JSONObject jr = info.optJSONObject("jr");
            // An embedded "jr" object with both a user and non-empty text turns the system message
            // into a user-entry notice (type 68); if either part is missing the code falls through
            // to a plain system message (type 3).
            if (jr != null) {
                UserEnterRoomModel uModel = parseUserEnterRoom(jr);
                if (null != uModel) {
                    msg.type = 68;
                    msg.fromUser = uModel.user;
                    msg.content = UnicodeUtil.sanitize(uModel.content);
                    return msg;
                }
            }
            msg.type = 3;
            msg.content = UnicodeUtil.sanitize(info.optString("c"));
            return msg;

        } else if ("manager".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 58;
            msg.content = info.optString("c");
            return msg;

        } else if ("usernu".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 4;
            msg.num = info.optInt("n");
            JSONArray userinfo = info.optJSONArray("userinfo");
            msg.onlineUsers = parseUserList(userinfo);
            return msg;
        } else if ("lmt".equals(tp)) {

            // Each entry of "lmts" becomes a RoomFreqModel; entries that cannot be read as objects
            // are skipped. A missing or empty array changes nothing.
            JSONArray lmts = info.optJSONArray("lmts");
            if (lmts != null && lmts.length() > 0) {

                ArrayList<RoomFreqModel> freqModels = new ArrayList<RoomFreqModel>();
                JSONObject json = null;
                for (int i = 0; i < lmts.length(); i++) {
                    try {
                        json = lmts.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        RoomFreqModel freqModel = new RoomFreqModel();
                        freqModel.tp = json.optString("tp");
                        freqModel.lmt = json.optInt("lmt");
                        freqModels.add(freqModel);
                    }
                }

                // Only the "cht" and "lk" limits are stored (chat and like frequency on
                // RoomManager); any other tp in the list is parsed but ignored. This kind never
                // produces a message.
                for (RoomFreqModel freqModel : freqModels) {
                    if ("cht".equals(freqModel.tp)) {
                        RoomManager.ins().chatFreq = freqModel.lmt;
                    } else if ("lk".equals(freqModel.tp)) {
                        RoomManager.ins().likeFreq = freqModel.lmt;
                    }
                }

            }
            return null;

        } else if ("cfg".equals(tp)) { //禁言、礼物限制
            JSONArray cfgs = info.optJSONArray("cfg");
            if (cfgs == null) {
                return null;
            }

            // Each config entry is matched by the suffix of its "tp", so any prefix works: a tp
            // ending in "chat" sets the chat pause flag and chat frequency, one ending in "like"
            // sets the like ban, and one ending in "gift" sets the gift ban and gift frequency.
            for (int i = 0; i < cfgs.length(); i++) {
                JSONObject json;
                try {
                    json = cfgs.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                String tpcfg = json.optString("tp");
                if (tpcfg.endsWith("chat")) {
                    RoomManager.ins().isPauseChat = json.optBoolean("forbid");
                    RoomManager.ins().chatFreq = json.optInt("freq");
                } else if (tpcfg.endsWith("like")) {
                    RoomManager.ins().isForbidLike = json.optBoolean("forbid");
                } else if (tpcfg.endsWith("gift")) {
                    RoomManager.ins().isForbidGift = json.optBoolean("forbid");
                    RoomManager.ins().giftFreq = json.optInt("freq");
                    // The effect list is cleared before it is refilled, so each gift entry
                    // replaces the earlier list instead of adding to it; entries that are not
                    // integers are skipped, so ["3","x",5] leaves [3, 5].
                    RoomManager.ins().banGiftEffectList.clear();
                    JSONArray ja = json.optJSONArray("effect");
                    if (ja != null) {
                        for (int index = 0; index < ja.length(); ++index) {
                            int id = 0;
                            try {
                                id = ja.getInt(index);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }
                            RoomManager.ins().banGiftEffectList.add(id);
                        }
                    }
                }
            }

            // Config events only update RoomManager and produce no message.
            return null;

        } else if ("ec".equals(tp)) {

            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 12;
            msg.uid = info.optInt("uid");
            return msg;

        } else if ("ls".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 18;
            msg.fromUser = parseUser(info.optJSONObject("u"));

            msg.slt = info.optInt("slt");
            msg.adr = info.optString("adr");
            JSONArray blk = info.optJSONArray("blk");
            // A missing "blk" gives a zero-length array, so msg.blk is never null for type 18 and
            // the copy loop does not run.
            int length = blk != null ? blk.length() : 0;
            msg.blk = new String[length];
            for (int i = 0; i < length; i++) {
                msg.blk[i] = blk.optString(i);
            }
            return msg;

        } else if ("ba".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 17;
            msg.title = info.optString("t");
            msg.content = info.optString("c");
            return msg;

        } else if ("ann2".equals(tp) || "ann3".equals(tp)) {
            // Both announcement variants map to type 34; all their detail goes into roomLiveNotice
            // through parseLiveNotice.
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 34;
            msg.roomLiveNotice = parseLiveNotice(info);
            return msg;

        } else if ("color".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            JSONObject fromUser = info.optJSONObject("from");
            msg.type = 25;
            msg.fromUser = parseUser(fromUser);
            // The same info object feeds the sender, the tip styling (background colour, icon,
            // nickname flag) and the sanitized text.
            msg.roomPubTipsMsg = parseRoomPubTips(info);
            msg.content = UnicodeUtil.sanitize(info.optString("c"));
            return msg;
        } else if ("toast_v2".equals(tp)) {
            // The toast is shown only for non-empty text; control then falls through to the final
            // return, so this kind yields null.
            String content = info.optString("c");
            if (!StringUtils.isEmpty(content)) {
                ToastUtils.show(content);
            }
        } else if ("invite_from_room".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 67;
            msg.content = info.optString("c");
            return msg;
        } else if ("bq".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 66;
            // The whole event is deserialized into an EmojiEntity; content and emoji are filled
            // only when "desc" is present, and fromUser only when "from" is also present, so a
            // partial payload still returns a type-66 message with those fields unset.
            msg.emojiEntity = SafeJsonUtils.fromJson(info.toString(), EmojiEntity.class);
            if (msg.emojiEntity != null) {
                msg.emojiEntity.liveId = liveid;
                if (msg.emojiEntity.desc != null) {
                    msg.content = UnicodeUtil.sanitize(msg.emojiEntity.desc.content);
                    if (msg.emojiEntity.from != null) {
                        msg.fromUser = msg.emojiEntity.from.mapUserModel();
                    }
                    msg.emoji = msg.emojiEntity.desc.img;
                }
            }

            return msg;
        } else if ("pub_collect".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 70;
            msg.uid = info.optInt("userid");
            msg.content = info.optString("c");
            return msg;
        } else if ("background".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 71;
            // "bg" is read as a string and handed to SafeJsonUtils, so a nested object goes
            // through its JSON text.
            msg.roomBgInfo = SafeJsonUtils.fromJson(info.optString("bg"), RoomBgInfo.class);
            return msg;
        } else if ("room_tag".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 73;
            msg.roomTag = SafeJsonUtils.fromJson(info.optString("room_tag"), RoomTag.class);
            return msg;
        } else if ("low_vip".equals(tp)) {
            JSONObject jr = info.optJSONObject("jr");
            // parseUser runs only for its side effect of copying the logged-in user's VIP level,
            // and only when the club room id matches liveid; the result is discarded and no
            // message is produced.
            if (jr != null && jr.optJSONObject("u") != null && ClubManager.getInstance().getLiveId() != null && ClubManager.getInstance().getLiveId().equals(liveid)) {
                parseUser(jr.optJSONObject("u"));
            }
            return null;
        } else if ("chatgroup.hall".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 74;
            msg.content = info.optString("c");
            msg.heartColor = parseHeartColor(info.optJSONArray("gcl"));
            JSONObject highLight = info.optJSONObject("high_light");
            if (highLight != null) {
                msg.highLight = SafeJsonUtils.fromJson(highLight.toString(), HighLightModel.class);
            }
            msg.groupId = info.optInt("group_id", 0);
            // isInGroup is true only when "exist" is exactly 1; a missing key defaults to 0 and
            // gives false.
            msg.isInGroup = info.optInt("exist", 0) == 1;
            return msg;
        } else if ("drfgw".equals(tp)) {
            // Type 75 carries no payload beyond the room id.
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 75;
            return msg;
        } else if ("vip_upgrade_reminder".equals(tp)) {
            PublicMessage msg = new PublicMessage(liveid);
            msg.type = 76;
            msg.content = info.optString("c");
            msg.uid = info.optInt("userid");
            return msg;
        }
        return null;
    }

    /**
     * Copies the sender's level into the room's current user and into UserManager's user, but only
     * when the sender is that current user and the level differs; any null along the way stops the
     * copy at that point.
     */
    public static void syncLevel(UserModel fromUser) {
        if (fromUser == null) {
            return;
        }
        if (RoomManager.ins().currentUser == null) {
            return;
        }
        if (fromUser.id != RoomManager.ins().currentUser.id) {
            return;
        }
        if (RoomManager.ins().currentUser.level == fromUser.level) {
            return;
        }
        // The RoomManager copy is updated first, so if UserManager has no user the room level
        // still changes while the account level does not.
        RoomManager.ins().currentUser.level = fromUser.level;
        UserModel ownerUser = UserManager.getInstance().getUser();
        if (ownerUser == null) {
            return;
        }
        ownerUser.level = fromUser.level;
    }

    /**
     * Expands one gift object into "count" copies that differ only in seq; a missing or
     * non-positive count is treated as 1, and a null object gives null rather than an empty list.
     */
    public static List<ServerGiftModel> parseGifts(JSONObject gift) {
        if (gift == null) {
            return null;
        }
        int count = gift.optInt("count");
        if (count <= 0) {
            count = 1;
        }
        int seq = gift.optInt("seq");

        List<ServerGiftModel> gifts = new ArrayList<ServerGiftModel>();

        for (int i = 0; i < count; i++) {
            ServerGiftModel giftModel = new ServerGiftModel();
            giftModel.id = gift.optInt("id");
            giftModel.res_id = gift.optInt("res_id");
            giftModel.name = gift.optString("name");
            giftModel.point = gift.optInt("point");
            giftModel.gold = gift.optInt("gold");
            giftModel.repeat = gift.optInt("repeat");
            // Sequence numbers run on from the base: seq 10 with count 3 gives copies numbered 10,
            // 11 and 12.
            giftModel.seq = seq + i;
            giftModel.heartColor = parseHeartColor(gift.optJSONArray("cl"));

            //服务器下发bundle资源需要
            giftModel.sub_res.bundle = gift.optInt("bundle");
            giftModel.sub_res.channel = gift.optInt("channel");
            giftModel.sub_res.bundle_effect_id = gift.optInt("bundle_effect_id");

            giftModel.gesture_switch = gift.optInt("gesture_switch");
            giftModel.gesture_resource = gift.optInt("gesture_resource");
            giftModel.no_clr_sc = gift.optInt("no_clr_sc");

            giftModel.type = gift.optInt("type");

            // Gift type 6 is turned into a vehicle gift: from_type 3, with resource and both point
            // values taken from the vehicle fields, and it is not counted into the room's received
            // gold.
            if (gift.optInt("gt") == 6) {//座驾gift转换
                giftModel.from_type = 3;
                giftModel.res_id = gift.optInt("vehicle_res_id");
                giftModel.point = gift.optInt("vehicle_point");
                giftModel.gold = gift.optInt("vehicle_point");
            } else {
                // Each copy adds its point value to the room total, so count 3 at 5 points adds
                // 15; this happens once per parse, so parsing the same event twice counts it
                // twice.
                RoomManager.ins().receivedGoldCount += giftModel.point;
            }

            gifts.add(giftModel);
            // A gift whose type is 1 stops the expansion after its first copy, so count 3 still
            // gives a one-element list and adds its points only once.
            if (giftModel.type == 1) {
                return gifts;
            }
        }
        return gifts;
    }

    /**
     * Builds lightweight users holding only uid and portrait with an empty nickname; entries that
     * are not objects are skipped, and a null array gives null.
     */
    private static List<UserModel> parseUserList(JSONArray userinfo) {
        if (userinfo == null) {
            return null;
        }
        List<UserModel> onlineUsers = new ArrayList<UserModel>();
        for (int i = 0, len = userinfo.length(); i < len; i++) {
            JSONObject userJson = userinfo.optJSONObject(i);
            if (userJson != null) {
                onlineUsers
                        .add(new UserModel(userJson.optInt("uid"), "", userJson.optString("portrait")));
            }
        }

        return onlineUsers;
    }

    /**
     * Reads a user from the short keys used in room events; missing keys become 0 or empty strings
     * through opt*, so only a null object gives null.
     */
    public static UserModel parseUser(JSONObject userObj) {
        if (userObj == null) {
            return null;
        }
        UserModel user = new UserModel();

        user.id = userObj.optInt("id");
        user.rank_veri = userObj.optInt("rvf");
        user.nick = userObj.optString("nic");
        user.gender = userObj.optInt("gd");
        user.location = userObj.optString("lc");
        user.veri_info = userObj.optString("rvfr");
        user.description = userObj.optString("dsc");
        user.portrait = userObj.optString("ptr");
        user.level = userObj.optInt("lvl");

        user.hang_pic = userObj.optString("hang_pic");
        // "ptr" fills both portrait and ptr, so the two fields always hold the same value here.
        user.ptr = userObj.optString("ptr");
        user.good_id = userObj.optString("good_id");
        user.verified_url = userObj.optString("vf_url");
        user.head_frame_url = userObj.optString("hfu");
        user.head_frame_dy_url = userObj.optString("dy_head_frame_url");
        user.head_frame_dy_diy_url = userObj.optString("diy_copywriting_url");
        // The verification list is built from the "vf_url" value just read, so it is null whenever
        // that URL is empty.
        user.verify_list = parseVerifyInfo(user.verified_url);
        user.vipLevel = userObj.optInt("vip_level", 0);
        // When the parsed user is the logged-in user, their VIP level is copied into UserManager,
        // so parsing any event that carries your own user record updates your account state.
        if (UserManager.getInstance().getUid() == user.id && UserManager.getInstance().getUser() != null) {
            UserManager.getInstance().getUser().vipLevel = user.vipLevel;
        }
        return user;
    }

    /**
     * Deserializes the nested reward object with a new Gson instance; a null object gives null.
     */
    private static RewardPubMessageModel parseReward(JSONObject json) {
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), RewardPubMessageModel.class);
    }

    /**
     * Same as parseReward, but for the worthy-gift payload of "pub_high".
     */
    private static WorthyGiftPubMessageModel parseWorthyGift(JSONObject json) {
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), WorthyGiftPubMessageModel.class);
    }

    /**
     * Reads the first three entries as R, G and B: ["255","0","128"] gives 255, 0 and 128. A short
     * array or a non-numeric entry is caught and leaves the remaining channels at their defaults,
     * so a non-null array always gives a non-null HeartColor.
     */
    public static HeartColor parseHeartColor(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        HeartColor heartColor = new HeartColor();
        try {
            heartColor.R = Integer.parseInt(jsonArray.get(0).toString());
            heartColor.G = Integer.parseInt(jsonArray.get(1).toString());
            heartColor.B = Integer.parseInt(jsonArray.get(2).toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return heartColor;
    }

    /**
     * Maps the follow-hint text, delay ("tm") and style ("sty"); missing keys give empty text or
     * 0.
     */
    public static FollowHintModel parseFollowHint(JSONObject json) {
        if (json == null) {
            return null;
        }
        FollowHintModel model = new FollowHintModel();
        model.tip = json.optString("c");
        model.delayTime = json.optInt("tm");
        model.type = json.optInt("sty");
        return model;
    }

    /**
     * Reads only the styling keys from the top-level event; the tip text itself is set separately
     * on the message.
     */
    private static RoomPubTipsMsg parseRoomPubTips(JSONObject json) {
        if (json == null) {
            return null;
        }
        RoomPubTipsMsg model = new RoomPubTipsMsg();
        model.setBgColor(json.optString("bg_color"));
        model.setIcon(json.optString("icon"));
        model.setDisplayNick(json.optBoolean("display_nick"));
        return model;
    }

    private static RoomLiveNotice parseLiveNotice(JSONObject json) {
        if (json == null) {
            return null;
        }
        RoomLiveNotice model = new RoomLiveNotice();
        model.actionType = json.optInt("act");
        model.stayTime = json.optInt("dt");
        model.href = json.optString("href");
        model.bgColor = json.optString("bg_color");
        model.type = json.optInt("type");
        JSONArray conColors = json.optJSONArray("c_arr");
        // User ids of 0 are dropped, and optInt also turns non-numeric entries into 0, so both end
        // up out of the blacklist.
        JSONArray blackList = json.optJSONArray("puid_blk");
        ArrayList<Integer> blackListDes = new ArrayList<>();
        if (blackList != null) {
            int len = blackList.length();
            for (int i = 0; i < len; i++) {
                int uid = blackList.optInt(i);
                if (uid != 0) {
                    blackListDes.add(uid);
                }
            }
        }
        model.blackList = blackListDes;

        // Role names from "wl" are copied in order; like the blacklist and colour lists, the
        // result is an empty list, never null, when the array is missing.
        JSONArray whiteList = json.optJSONArray("wl");
        ArrayList<String> tempWhiteList = new ArrayList<>();
        if (whiteList != null) {
            int len = whiteList.length();
            for (int i = 0; i < len; i++) {
                String role = whiteList.optString(i);
                if (role != null) {
                    tempWhiteList.add(role);
                }
            }
        }
        model.whiteList = tempWhiteList;
        //修改广播信息的文字颜色显示
        ArrayList<RoomLiveNotice.ConColor> contentAndColors = new ArrayList<>();
        // Entries that are not objects are skipped; both the text and the colour string are
        // sanitized.
        if (conColors != null) {
            int len = conColors.length();
            for (int i = 0; i < len; i++) {
                JSONObject conColor = conColors.optJSONObject(i);
                if (conColor != null) {
                    RoomLiveNotice.ConColor con = new RoomLiveNotice.ConColor();
                    con.c = UnicodeUtil.sanitize(conColor.optString("c"));
                    con.cl = UnicodeUtil.sanitize(conColor.optString("cl"));
                    contentAndColors.add(con);
                }
            }
        }
        model.contentAndColor = contentAndColors;

        // The embedded live is attached only when "live" is an object; otherwise model.live is
        // left unset.
        JSONObject jsonObject = json.optJSONObject("live");
        if (jsonObject != null) {
            model.live = SafeJsonUtils.fromJson(jsonObject.toString(), LiveModel.class);
        }
        return model;
    }

    /**
     * Wraps a single verification URL as a one-entry list already marked selected; an empty or
     * null URL gives null instead of an empty list.
     */
    public static ArrayList<UserModel.VerifyInfo> parseVerifyInfo(String verifiedUrl) {
        if (TextUtils.isEmpty(verifiedUrl)) {
            return null;
        }
        ArrayList<UserModel.VerifyInfo> verifyInfoList = new ArrayList<>();
        UserModel.VerifyInfo verifyInfo = new UserModel.VerifyInfo();
        verifyInfo.url = verifiedUrl;
        verifyInfo.is_selected = true;
        verifyInfoList.add(verifyInfo);
        return verifyInfoList;
    }

    /**
     * Needs both a "u" object and non-empty "c" text; if either is missing, or the user cannot be
     * parsed, it returns null and the caller treats the event as a plain system message.
     */
    private static UserEnterRoomModel parseUserEnterRoom(JSONObject object) {
        if (null == object) {
            return null;
        }
        JSONObject jsonUser = object.optJSONObject("u");
        String content = object.optString("c");
        if (null != jsonUser && !StringUtils.isEmpty(content)) {
            UserEnterRoomModel model = new UserEnterRoomModel();
            model.content = content;
            model.user = parseUser(jsonUser);
            if (null == model.user) {
                return null;
            }
            return model;
        }
        return null;
    }
}
