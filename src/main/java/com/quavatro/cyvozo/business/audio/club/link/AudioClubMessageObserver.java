/*
 * Routes room socket messages by their method name. Replies to client requests ("c.*") carry an
 * error code and text in a "b" object; each reply is toasted on failure, logged, or handed to the
 * registered listener. Server pushes ("s.pb", "s.m", "s.room_pk") carry an "ms" array whose
 * entries are routed by their "tp" field to the listener, ClubManager, RoomPkManager, EventBus, or
 * finally the generic Dispatcher. Link-user snapshots are parsed field by field here, while most
 * other entries are mapped with SafeJsonUtils. The listener field is the one piece of shared
 * state: every listener callback is skipped while it is null, so setListener must run before UI
 * updates are wanted.
 */
package com.quavatro.cyvozo.business.audio.club.link;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.audio.club.AudioLogger;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks.AudioClubEventListener;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSioMessage;
import com.quavatro.cyvozo.business.audio.club.model.ClubLinkMKAgreeModel;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.audio.club.msg.MuteMessage;
import com.quavatro.cyvozo.business.audio.club.msg.MuteResponseMessage;
import com.quavatro.cyvozo.business.audio.club.msg.SioMessage;
import com.quavatro.cyvozo.business.audio.event.KeepAliveEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.room.conn.RoomEventObserver;
import com.quavatro.cyvozo.business.room.dispatcher.IMsgModel;
import com.quavatro.cyvozo.business.room.dispatcher.Dispatcher;
import com.quavatro.cyvozo.business.room.model.entity.RoomChangeModeModel;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.pk.holder.PkMatchEmptyHolder;
import com.quavatro.cyvozo.business.room.pk.holder.PkUtil;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkInviteCancel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkInviteModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkMatchRespModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.business.room.redpacket.msg.RedPacketCountEvent;
import com.quavatro.cyvozo.business.room.redpacket.msg.RedPacketStateEvent;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class AudioClubMessageObserver extends RoomEventObserver {

    /**
     * Sole callback target for parsed events; it stays null until setListener and again after
     * clearListener, and each call site checks it first.
     */
    private AudioClubEventListener listener;

    public void setListener(AudioClubEventListener listener) {
        // A null argument is ignored rather than detaching, so clearListener is the only way to
        // drop the current listener.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void onMessage(String method, JSONObject jsonObject) {
        // Messages with an empty method or no body are dropped before they are logged.
        if (StringUtils.isEmpty(method) || jsonObject == null) {
            return;
        }
        AudioLogger.log("AudioClubMessageObserve", "Receive::" + jsonObject.toString());
        // Defaults used when "b" is absent: err stays -1 and log stays "". When "b" exists but has
        // no "c" key, optString with a null fallback makes log null.
        int err = -1;
        String log = "";
        JSONObject b = jsonObject.optJSONObject("b");
        if (b != null) {
            err = b.optInt("err", -1);
            log = b.optString("c", null);
        }

        // Branches are tried top to bottom and only the first match runs. Most compare the method
        // case-insensitively, but c.lka, c.hla, c.ask_lka and the room_pk ones need an exact
        // match.
        if ("c.hlc".equalsIgnoreCase(method)) {//处理接受连麦请求成功
            AudioLogger.log("AudioClubMessageObserve", "acceptApply c.hlc response " + err + log);
            SioMessage message = new SioMessage(err, log);
            // On failure the server's "c" text is shown as the toast. On success nothing happens
            // beyond the log line.
            if (!message.isSuccess()) {
                com.quavatro.cyvozo.base.ui.toast.ToastUtils.show(log);
            }
        } else if ("c.hhu".equalsIgnoreCase(method)) {
            AudioLogger.log("AudioClubMessageObserve", "HUG c.hhu response " + err + log);
            SioMessage message = new SioMessage(err, log);
            if (!message.isSuccess()) {
                com.quavatro.cyvozo.base.ui.toast.ToastUtils.show(log);
            }
        } else if ("c.hhbm".equalsIgnoreCase(method)) {
            AudioLogger.log("AudioClubMessageObserve", "HUG c.hhbm response " + err + log);
        } else if ("c.hem".equalsIgnoreCase(method)) {
            if (listener != null) {
                listener.onSioMessage(new SioMessage(err, log));
            }
        } else if ("c.lka".equals(method)) {
            if (listener != null) {
                AudioLogger.log("AudioClubMessageObserve", "Receive c.lka onKeepAliveEvent  err = " + err);
                listener.onKeepAlive(new KeepAliveEvent(log, err));
            }
        } else if ("c.hla".equals(method)) {
            if (listener != null) {
                AudioLogger.log("AudioClubMessageObserve", "Receive c.hla ACK onLinkMicApplyEvent ");
                LinkSioMessage message = new LinkSioMessage(err, log);
                listener.onSeatUpdate(message);
            }
        } else if ("c.mtfb".equalsIgnoreCase(method)) {
            if (listener != null) {
                AudioLogger.log("AudioClubMessageObserve", "MUTE c.mtfb response " + err + log);
                SioMessage message = new SioMessage(err, log);
                if (message.isSuccess()) {
                    // On success the whole message, not just "b", is mapped into
                    // MuteResponseMessage. On failure the listener gets the error instead.
                    listener.onMuteResponse(SafeJsonUtils.fromJson(jsonObject.toString(), MuteResponseMessage.class));
                } else {
                    listener.onSioError(message);
                }
            }
        } else if ("c.mt".equalsIgnoreCase(method)) {
            AudioLogger.log("AudioClubMessageObserve", "MUTE c.mt response " + err + log);
            if (listener != null) {
                listener.onSioClosed(new SioMessage(err, log));
            }
        } else if (-1403 == err) {
            if (listener != null) {
                listener.onClear();
            }
        } else if ("c.st".equalsIgnoreCase(method)) {
            AudioLogger.log("AudioClubMessageObserve", "ST c.st response " + err + log);
            SioMessage message = new SioMessage(err, log);
            if (!message.isSuccess()) {
                com.quavatro.cyvozo.base.ui.toast.ToastUtils.show(log);
            }
        } else if ("s.pb".equalsIgnoreCase(method)) {
            // Each push method shares handleMessages; the method string is passed along so the
            // Dispatcher fallback can tell them apart.
            handleMessages(method, jsonObject);
        } else if ("s.m".equalsIgnoreCase(method)) {
            handleMessages(method, jsonObject);
        } else if ("c.ask_lka".equals(method)) {
            AudioLogger.log("AudioClubMessageObserve", "c.ask_lka response " + err + log);
        } else if ("s.room_pk".equals(method)) {//跨房pk
            handleMessages(method, jsonObject);
        } else if ("c.room_pk_match".equals(method)) {
            AudioLogger.log("AudioClubMessageObserve", "跨房pk邀请:" + jsonObject);
            // Any nonzero err fails here, including the default -1 when "b" is missing. The toast
            // uses "" + log, so a null log shows as "null". PkUtil is then posted on EventBus.
            if (err != 0) {
                ToastUtils.show("" + log);
                EventBus.getDefault().post(new PkUtil());
            }
        } else if ("c.room_pk_match_resp".equals(method)) {//房间被邀请者接受/拒绝的通知
            AudioLogger.log("AudioClubMessageObserve", "跨房pk接受/拒绝:" + jsonObject);
            if (err != 0) {
                ToastUtils.show("" + log);
                // A failed accept/reject reply posts PkMatchEmptyHolder, the same event
                // handleInviteCancel posts.
                EventBus.getDefault().post(new PkMatchEmptyHolder());
            }
        }
    }

    /**
     * Walks every entry of "ms" in order; one push can therefore fire several callbacks.
     * Non-object entries and entries without a "tp" are skipped without stopping the loop.
     */
    private void handleMessages(String method, JSONObject jsonObject) {
        JSONArray ms = jsonObject.optJSONArray("ms");
        if (ms == null || ms.length() <= 0) {
            return;
        }

        for (int i = 0, len = ms.length(); i < len; i++) {
            JSONObject o = ms.optJSONObject(i);
            if (o == null) {
                continue;
            }

            String tp = o.optString("tp");
            if (StringUtils.isEmpty(tp)) {
                continue;
            }

            // Full link-user snapshot. isLinkMK becomes true only when some user with a non-empty
            // pladr has the current uid. For example, link_users [{u.id=7, pladr="p"}] with
            // current uid 7 goes to onLinkUsersCleared, and any other snapshot goes to
            // onLinkUsers.
            if (tp.equalsIgnoreCase("hl_users")) {//连麦人全量信息同步
                if (listener != null) {
                    AudioLinkUsersMsg usersMsg = buildLinkUsersMsg(o);
					boolean isLinkMK = false;
					// link_users is null when the array is missing or empty, or when any element
					// failed to parse, so the scan is skipped and onLinkUsers is chosen.
					if (usersMsg.link_users != null) {
						for (AudioLinkInfo linkInfo : usersMsg.link_users) {
							if (!StringUtils.isEmpty(linkInfo.pladr)) {
								if(linkInfo.u.id == UserManager.getInstance().getUid()){
									isLinkMK = true;
									break;
								}
							}
						}
					}

					if (isLinkMK) {
						AudioLogger.log("AudioClubMessageObserve", "Receive hl_users onUserLinkMK");
						listener.onLinkUsersCleared(usersMsg);
					} else {
						AudioLogger.log("AudioClubMessageObserve", "Receive hl_users onLinkUsersBroadcast");
						listener.onLinkUsers(usersMsg);
					}
                }
            } else if("audios_score".equalsIgnoreCase(tp)){
                // A mapping failure yields null, and the entry is then dropped without a callback.
                MakeFriendAudiosScoreEvent event = SafeJsonUtils.fromJson(o.toString(), MakeFriendAudiosScoreEvent.class);
                if(listener != null && event != null)
                listener.onLoveValues(event.score_info);
            } else if (tp.equalsIgnoreCase("hln")) {//连麦数量变化通知
                // optInt gives 0 when "n" is missing, so a malformed entry reports zero slots.
                int linkNum = o.optInt("n");
                if (listener != null) {
                    AudioLogger.log("AudioClubMessageObserve", "Receive hln onLinkNumChange");
                    listener.onSlotChanged(linkNum);
                }
            } else if (tp.equalsIgnoreCase("hl_invite")) {//邀请/同意连麦通知
                ClubLinkMKAgreeModel agreeModel = SafeJsonUtils.fromJson(o.toString(), ClubLinkMKAgreeModel.class);
                if (listener != null && agreeModel != null) {
                    AudioLogger.log("AudioClubMessageObserve", "Receive hl_invite ACK  onLinkMKAgree");
                    listener.onMkAgree(agreeModel);
                }
            } else if (tp.equalsIgnoreCase("hl_hold_user")) {
                ClubLinkMKAgreeModel agreeModel = SafeJsonUtils.fromJson(o.toString(), ClubLinkMKAgreeModel.class);
                if (listener != null && agreeModel != null) {
                    AudioLogger.log("AudioClubMessageObserve", "HUG hl_hold_user");
                    listener.onMkAgreeCancel(agreeModel);
                }
            } else if (tp.equalsIgnoreCase("hl_role")) {//权限变更
                ClubPermissionModel permissionModel = SafeJsonUtils.fromJson(o.toString(), ClubPermissionModel.class);
                if (listener != null && permissionModel != null) {
                    AudioLogger.log("AudioClubMessageObserve", "Receive hl_role  onPermissionChange");
                    listener.onPermission(permissionModel);
                }
            } else if ("audio_mute".equalsIgnoreCase(tp)) {//被主播禁言
                if (listener != null) {
                    AudioLogger.log("AudioClubMessageObserve", "MUTE  onMutedByAnchor");
                    // The mapped MuteMessage is passed without a null check, so the listener can
                    // receive null when mapping fails; the same holds for audio_mute_user below.
                    listener.onMute(SafeJsonUtils.fromJson(o.toString(), MuteMessage.class));
                }
            } else if ("audio_mute_user".equalsIgnoreCase(tp)) {
                if (listener != null) {
                    AudioLogger.log("AudioClubMessageObserve", "Receive audio_mute_user  onMutedEvent");
                    listener.onMuteCancel(SafeJsonUtils.fromJson(o.toString(), MuteMessage.class));
                }
            } else if ("audios_rank_top_three".equalsIgnoreCase(tp)) {//top3
                AudioLogger.log("AudioClubMessageObserve", "Receive AUDIO_RANK_TOP_THREE  onUpdateTop3 ");
                if (listener != null) {
                    // With a listener attached the rank goes to it, possibly null. Without a
                    // listener it is posted on EventBus, but only when mapping succeeded.
                    listener.onTop3Rank(SafeJsonUtils.fromJson(o.toString(), UpdateTop3Rank.class));
                } else {
                    UpdateTop3Rank rank = SafeJsonUtils.fromJson(o.toString(), UpdateTop3Rank.class);
                    if (rank != null) {
                        EventBus.getDefault().post(rank);
                    }
                }
            } else if ("start_match".equalsIgnoreCase(tp)) {//跨房pk 邀请 RoomPkInviteModel
                // The log prints the whole outer message, not just this entry, for all the room PK
                // branches below.
                AudioLogger.log("AudioClubMessageObserve", "跨房pk邀请:" + jsonObject.toString());
                handleStartMatch(o);
            } else if ("match_resp".equalsIgnoreCase(tp)) {//跨房pk匹配结果 RoomPkMatchRespModel
                AudioLogger.log("AudioClubMessageObserve", "跨房pk匹配结果:" + jsonObject.toString());
                handleMatchResp(o);
            } else if ("start_pk".equalsIgnoreCase(tp)) {//跨房pk 开始 RoomPkRankModel
                AudioLogger.log("AudioClubMessageObserve", "跨房pk开始:" + jsonObject.toString());
                handleStartPk(o);
            } else if ("end_pk".equalsIgnoreCase(tp)) {//跨房pk 结束 RoomPkRankModel
                AudioLogger.log("AudioClubMessageObserve", "跨房pk结束:" + jsonObject.toString());
                handleEndPk(o);
            } else if ("gift_pk".equalsIgnoreCase(tp)) {//跨房pk 礼物 RoomPkRankModel
                AudioLogger.log("AudioClubMessageObserve", "跨房pk礼物:" + jsonObject.toString());
                handleGiftPk(o);
            } else if ("change_room_new_type".equalsIgnoreCase(tp)) {//切换直播间模式 RoomChangeModeModel
                AudioLogger.log("AudioClubMessageObserve", "切换房间模式:" + jsonObject.toString());
                handleChangeMode(o);
            } else if ("select_close_resp".equalsIgnoreCase(tp)) {//跨房pk 取消邀请
                AudioLogger.log("AudioClubMessageObserve", "跨房pk邀请被取消:" + jsonObject.toString());
                handleInviteCancel(o);
            } else if ("pk_punished".equalsIgnoreCase(tp)) {//pk输了被惩罚
                AudioLogger.log("AudioClubMessageObserve", "pk失败，被惩罚:" + jsonObject.toString());
                // The entry's fields are not read; any pk_punished entry triggers the same call.
                ClubManager.getInstance().onPkPunished();
            } else if ("red_packet_count".equalsIgnoreCase(tp)) {//红包信息变更
                AudioLogger.log("AudioClubMessageObserve", "红包信息变更:" + jsonObject.toString());
                RedPacketCountEvent event = SafeJsonUtils.fromJson(o.toString(), RedPacketCountEvent.class);
                if (event != null) {
                    // The live id comes from the outer message, not from the entry, because each
                    // event is stamped with the room the push arrived for.
                    event.setLiveId(jsonObject.optString("liveid"));
                    ClubManager.getInstance().onRedPacketCount(event);
                }
            } else if ("red_packet_state".equalsIgnoreCase(tp)) {//红包状态变更
                AudioLogger.log("AudioClubMessageObserve", "红包状态变更:" + jsonObject.toString());
                RedPacketStateEvent event = SafeJsonUtils.fromJson(o.toString(), RedPacketStateEvent.class);
                if (event != null) {
                    event.setLiveId(jsonObject.optString("liveid"));
                    ClubManager.getInstance().onRedPacketState(event);
                }
            } else if ("red_packet_clean".equalsIgnoreCase(tp)) {//红包状态变更-全服清空红包
                AudioLogger.log("AudioClubMessageObserve", "红包状态变更-全服清空红包:" + jsonObject.toString());
                // Clearing ignores the entry's content and the live id.
                ClubManager.getInstance().clearLiveData();
            } else {
                // other types go to the generic dispatcher
                IMsgModel msgModel = Dispatcher.Companion.getInstance().obtain(method, tp, o);
                if (msgModel != null) {
                    Dispatcher.Companion.getInstance().post(msgModel);
                }
            }
        }
    }

    //取消邀请
    private void handleInviteCancel(JSONObject jo) {
        if (jo == null) {
            return;
        }

        RoomPkInviteCancel cancelModel = SafeJsonUtils.fromJson(jo.toString(), RoomPkInviteCancel.class);

        // The toast needs a parsed model with non-empty info.toast. PkMatchEmptyHolder is posted
        // in every case, even when mapping failed.
        if (cancelModel != null && cancelModel.info != null && !TextUtils.isEmpty(cancelModel.info.toast)) {
            ToastUtils.show(cancelModel.info.toast);
        }
        EventBus.getDefault().post(new PkMatchEmptyHolder());
    }

    //切换直播模式通知
    private void handleChangeMode(JSONObject jo) {
        if (jo == null) {
            return;
        }

        // The model is forwarded without a null check, so onChangeMode can receive null;
        // handleGiftPk, handleEndPk and handleMatchResp behave the same way.
        RoomChangeModeModel model = SafeJsonUtils.fromJson(jo.toString(), RoomChangeModeModel.class);

        if (listener != null) {
            listener.onChangeMode(model);
        }
    }

    //礼物结果通知
    private void handleGiftPk(JSONObject jo) {
        if (jo == null) {
            return;
        }

        RoomPkRankModel pkRank = SafeJsonUtils.fromJson(jo.toString(), RoomPkRankModel.class);

        if (listener != null) {
            listener.onPkRankReset(pkRank);
        }
    }

    //结束通知
    private void handleEndPk(JSONObject jo) {
        if (jo == null) {
            return;
        }

        RoomPkRankModel pkRank = SafeJsonUtils.fromJson(jo.toString(), RoomPkRankModel.class);

        if (listener != null) {
            listener.onPkRankEnd(pkRank);
        }
    }

    //开始通知
    private void handleStartPk(JSONObject jo) {
        if (jo == null) {
            return;
        }

        RoomPkRankModel pkRank = SafeJsonUtils.fromJson(jo.toString(), RoomPkRankModel.class);

        // Unlike the other PK handlers, a null rank model is not forwarded.
        if (listener != null && pkRank != null) {
            listener.onPkRank(pkRank);
        }

        // The pending invite is cleared whenever a start_pk entry arrives, even with no listener
        // or a failed mapping.
        RoomPkManager.getInstance().clearInvite();
    }

    //匹配结果
    private void handleMatchResp(JSONObject jo) {
        if (jo == null) {
            return;
        }

        RoomPkMatchRespModel pkMatchRespStr = SafeJsonUtils.fromJson(jo.toString(), RoomPkMatchRespModel.class);

        if (listener != null) {
            listener.onPkMatchResp(pkMatchRespStr);
        }
    }

    //匹配开始
    private void handleStartMatch(JSONObject jo) {
        if (jo == null) {
            return;
        }

        RoomPkInviteModel invite = SafeJsonUtils.fromJson(jo.toString(), RoomPkInviteModel.class);
        // A missing listener or a failed mapping drops the invite silently.
        if (listener != null && invite != null) {
            listener.onPkInvite(invite);
        }
    }

    /**
     * Builds the snapshot field by field. link_users and seats are null when absent, empty or
     * malformed, and version is 0 when missing.
     */
    private AudioLinkUsersMsg buildLinkUsersMsg(JSONObject jsonObject) {
        AudioLinkUsersMsg usersMsg = new AudioLinkUsersMsg();
        usersMsg.tp = jsonObject.optString("tp");
        usersMsg.link_users = parseLinkUserList(jsonObject);
        usersMsg.seat = parseSeats(jsonObject);
        usersMsg.version = jsonObject.optLong("version");
        try {
            // getJSONArray throws when "blk" is missing or not an array, and the catch leaves blk
            // untouched. Because the array is allocated before the loop, a bad element stops
            // filling midway: [1,"x",3] leaves blk as [1,0,0].
            JSONArray blk = jsonObject.getJSONArray("blk");
            if (blk != null) {
                int size = blk.length();
                if (size > 0) {
                    usersMsg.blk = new int[size];
                    for (int i = 0; i < size; ++i) {
                        usersMsg.blk[i] = blk.getInt(i);
                    }
                }
            }
        } catch (Exception e) {
            // "blk" may be absent
        }
        return usersMsg;
    }

    /**
     * All-or-nothing: getJSONObject throws on a non-object element, and the catch discards
     * everything already parsed and returns null. Missing fields fall back to the opt defaults 0,
     * "" and false.
     */
    private List<AudioLinkInfo> parseLinkUserList(JSONObject jsonObject) {
        List<AudioLinkInfo> list = null;
        try {
            JSONArray linkUserJsonArray = jsonObject.optJSONArray("link_users");
            if (linkUserJsonArray != null) {
                int size = linkUserJsonArray.length();
                if (size > 0) {
                    list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        JSONObject o = linkUserJsonArray.getJSONObject(i);
                        if (o != null) {
                            AudioLinkInfo info = new AudioLinkInfo();
                            info.slt = o.optInt("slt");
                            info.start_time = o.optLong("start_time");
                            // optJSONObject gives null when "u" is missing or not an object, and
                            // that null is handed to parseUser.
                            info.u = PublicMessageParser.parseUser(o.optJSONObject("u"));
                            info.mute = o.optInt("mute");
                            info.link_id = o.optString("link_id");
                            info.pull_addr = o.optString("pull_addr");
                            info.dis_slt = o.optInt("dis_slt");
                            info.location = o.optString("location");
                            info.pull_cdn = o.optString("pull_cdn");
							info.pladr = o.optString("pladr");
							info.pladr_uid = o.optString("pladr_uid");
							info.hold = o.optBoolean("hold");
							info.punish_type = o.optInt("punish_type");
							info.punish_url = o.optString("punish_url");
							list.add(info);
						}
					}
				}
			}
		} catch (Exception e) {
			AppLogger.e("parseLinkUsers() error!!!", e);
			list = null;
		}
		return list;
	}

    /**
     * Same all-or-nothing pattern as parseLinkUserList, but only dis_slt and self are read, each
     * defaulting to 0.
     */
    private List<LinkSeatModel> parseSeats(JSONObject jsonObject) {
        List<LinkSeatModel> list = null;
        try {
            JSONArray linkUserJsonArray = jsonObject.optJSONArray("seats");
            if (linkUserJsonArray != null) {
                int size = linkUserJsonArray.length();
                if (size > 0) {
                    list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        JSONObject o = linkUserJsonArray.getJSONObject(i);
                        if (o != null) {
                            LinkSeatModel info = new LinkSeatModel();
                            info.dis_slt = o.optInt("dis_slt");
                            info.self = o.optInt("self");
                            list.add(info);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.e("parseLinkSeat() error!!!", e);
            list = null;
        }
        return list;
    }

}
