/*
 * Turns player and streaming events into tracking records and sends them through Trackers.
 * dispatchPlayerEvent parses a JSON event and routes it by its lowercased keyname to push-status
 * tracking, per-entry player logs, or an EventBus post of open info. The live-view methods share
 * buildLiveView, which maps the join type to a live type and stores the event timestamp in
 * TimestampHolder; trackViewQuit later reads that stored value, so a quit event carries the
 * timestamp of the most recent view event.
 */
package com.quavatro.cyvozo.mechanism.log;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.business.audio.event.FavoriteEvent;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomStateHolder;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.log.model.LivePublishStatusModel;
import com.quavatro.cyvozo.mechanism.log.model.PlayerLogModel;
import com.quavatro.cyvozo.mechanism.log.model.PlayerOpenInfoModel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkCjrSpeed;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveCollectionClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStreamPlayerLog;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStreamPush;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveView;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveViewQuit;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Has a private constructor and only static methods, so it is used without instances.
 */
public class LiveTracker {
    private LiveTracker() {
    }

    public static void dispatchPlayerEvent(String event, String type, String action) {
        JsonParser parser = new JsonParser();
        // parse throws on invalid JSON and getAsJsonObject throws when the event is not a JSON
        // object, so such input reaches the caller as an exception rather than a silent return.
        JsonObject json = parser.parse(event).getAsJsonObject();
        if (json != null && json.has("keyname")) {
            String keyname = json.get("keyname").getAsString();

            if (TextUtils.isEmpty(keyname)) {
                // An empty keyname ends processing before any model is built.
                return;
            }
            keyname = keyname.toLowerCase(Locale.ROOT);

            Gson gson = new Gson();

            if ("multimediasendbitrate".equals(keyname) && json.has("value")) {

                // The value field holds the bitrate model as a JSON string, so it is parsed a
                // second time before Gson maps it; an empty string sends nothing.
                String model = json.get("value").getAsString();
                if (!TextUtils.isEmpty(model)) {
                    LivePublishStatusModel livePublishStatusModel = gson.fromJson(parser.parse(model).getAsJsonObject(), LivePublishStatusModel.class);
                    trackPublishStatus(livePublishStatusModel);
                }

            } else if ("playerlog".equals(keyname)) {

                // Unlike keyname, the array field name is matched exactly as "PlayerLog"; a
                // missing field or an empty array sends nothing.
                if (json.has("PlayerLog")) {
                    JsonArray array = json.get("PlayerLog").getAsJsonArray();
                    if (array == null || array.size() < 1) {
                        return;
                    }
                    ArrayList<PlayerLogModel> logs = new Gson().fromJson(array, new TypeToken<ArrayList<PlayerLogModel>>() {
                    }.getType());

                    trackPlayerLogs(logs, type, action);
                }

            } else if ("playeropeninfo".equals(keyname)) {
                // Open info is not tracked here; the whole event object is mapped and posted on
                // the default EventBus for its subscribers.
                PlayerOpenInfoModel info = gson.fromJson(json, PlayerOpenInfoModel.class);
                EventBus.getDefault().post(info);
            }
        }

    }

    /**
     * Expects a non-null model, since its getters are called directly.
     */
    private static void trackPublishStatus(LivePublishStatusModel livePublishStatusModel) {
        TrackLiveStreamPush trackLiveStreamPush = new TrackLiveStreamPush();
        // Numeric model values are turned into strings with String.valueOf; the timestamp is the
        // send time, not a value from the player.
        trackLiveStreamPush.live_id = String.valueOf(livePublishStatusModel.getStreamid());
        trackLiveStreamPush.timestamp = String.valueOf(System.currentTimeMillis());
        trackLiveStreamPush.bitrate = String.valueOf(livePublishStatusModel.getBitrate());
        trackLiveStreamPush.encoder = String.valueOf(livePublishStatusModel.getEncoder());
        trackLiveStreamPush.connect = String.valueOf(livePublishStatusModel.getConnect());
        // String fields from the model are assigned directly, so a null there stays null in the
        // event.
        trackLiveStreamPush.stream_type = livePublishStatusModel.getStream_type();
        trackLiveStreamPush.server_ip = livePublishStatusModel.getServer_ip();
        trackLiveStreamPush.domain = livePublishStatusModel.getDomain();
        trackLiveStreamPush.resolution = livePublishStatusModel.getResolution();
        trackLiveStreamPush.fps = livePublishStatusModel.getFps();
        trackLiveStreamPush.delaytime = livePublishStatusModel.getDelaytime();
        trackLiveStreamPush.capturefps = livePublishStatusModel.getCapturefps();
        trackLiveStreamPush.expos_value = String.valueOf(livePublishStatusModel.getExposure_value());
        trackLiveStreamPush.expos_point = livePublishStatusModel.getExposure_point();
        trackLiveStreamPush.custom = livePublishStatusModel.getCustom();
        trackLiveStreamPush.pk_fighting = "0"; // 是否PK流
        Trackers.getInstance().sendTrackData(trackLiveStreamPush);
    }

    private static void trackPlayerLogs(ArrayList<PlayerLogModel> list, String type, String action) {
        // Sends one event per non-null entry; type becomes the enter field and action is copied as
        // is.
        if (list == null || list.size() < 1) return;
        PlayerLogModel playerLogModel;
        for (int i = 0; i < list.size(); i++) {
            playerLogModel = list.get(i);
            if (playerLogModel == null) continue;

            TrackLiveStreamPlayerLog trackLiveStreamPlayerLog = new TrackLiveStreamPlayerLog();
            // live_uid comes from the current room creator and is left unset when no creator is
            // held.
            if (RoomManager.ins().creator != null) {
                trackLiveStreamPlayerLog.live_uid = String.valueOf(RoomManager.ins().creator.id);
            }
            trackLiveStreamPlayerLog.live_id = playerLogModel.getId();
            // live_type is fixed to "0" and cip to an empty string for every player log entry.
            trackLiveStreamPlayerLog.live_type = "0";
            trackLiveStreamPlayerLog.bitrate = String.valueOf(playerLogModel.getBitrate());
            trackLiveStreamPlayerLog.buf_d = String.valueOf(playerLogModel.getBuf_d());
            trackLiveStreamPlayerLog.buf_t = String.valueOf(playerLogModel.getBuf_t());
            trackLiveStreamPlayerLog.connect = String.valueOf(playerLogModel.getConn());
            trackLiveStreamPlayerLog.domain = String.valueOf(playerLogModel.getDomain());
            trackLiveStreamPlayerLog.height = String.valueOf(playerLogModel.getHeight());
            trackLiveStreamPlayerLog.width = String.valueOf(playerLogModel.getWidth());
            trackLiveStreamPlayerLog.cip = "";
            trackLiveStreamPlayerLog.optimize = String.valueOf(playerLogModel.isOptimize());
            trackLiveStreamPlayerLog.server = playerLogModel.getServer();
            trackLiveStreamPlayerLog.start_time = String.valueOf(playerLogModel.getStart());
            trackLiveStreamPlayerLog.end_time = String.valueOf(playerLogModel.getFinish());
            trackLiveStreamPlayerLog.status = String.valueOf(playerLogModel.getStatus());
            trackLiveStreamPlayerLog.pz_buff = String.valueOf(playerLogModel.getPz_buff());
            trackLiveStreamPlayerLog.pz_diff = String.valueOf(playerLogModel.getPz_diff());
            trackLiveStreamPlayerLog.stream_type = playerLogModel.getStream_type();
            trackLiveStreamPlayerLog.enter = type;
            trackLiveStreamPlayerLog.action = action;
            trackLiveStreamPlayerLog.player_buff = String.valueOf(playerLogModel.getPlayer_buff());
            trackLiveStreamPlayerLog.custom = playerLogModel.getCustom();
            Trackers.getInstance().sendTrackData(trackLiveStreamPlayerLog);

        }
    }

    /**
     * The timestamp comes from TimestampHolder, set by the last buildLiveView call, which ties
     * this quit to that view; card_token is added only when the room label is non-empty.
     */
    public static void trackViewQuit(String liveId, int liveUid, long duration, String enter, String token) {
        TrackLiveViewQuit trackLiveViewQuit = new TrackLiveViewQuit();
        trackLiveViewQuit.live_id = liveId;
        trackLiveViewQuit.live_uid = String.valueOf(liveUid);
        trackLiveViewQuit.duration_s = String.valueOf(duration);
        trackLiveViewQuit.token = token;
        trackLiveViewQuit.timestamp = TimestampHolder.getInstance().currentTimestamp();
        if (!TextUtils.isEmpty(RoomStateHolder.getInstance().label)) {
            trackLiveViewQuit.card_token = RoomStateHolder.getInstance().label;
        }
        Trackers.getInstance().sendTrackData(trackLiveViewQuit);
    }

    public static void trackLinkSpeed(String live_id, int live_uid, long startTime, long endTime) {

        // Start and end times are sent as given, as decimal strings, with type fixed to "ua".
        TrackLinkCjrSpeed trackLinkCjrSpeed = new TrackLinkCjrSpeed();
        trackLinkCjrSpeed.end_time = String.valueOf(endTime);
        trackLinkCjrSpeed.live_id = live_id;
        trackLinkCjrSpeed.live_uid = String.valueOf(live_uid);
        trackLinkCjrSpeed.start_time = String.valueOf(startTime);
        trackLinkCjrSpeed.type = "ua";
        Trackers.getInstance().sendTrackData(trackLinkCjrSpeed);

    }

    public static void trackLiveViewWithOwner(String live_id, int live_uid, String enter, String jointype, String action, String show_id, String owner_id, String source) {
        TrackLiveView trackLiveView = buildLiveView(live_id, live_uid, enter, jointype, action, show_id);
        // owner_id and mode are set only for non-empty values, so the empty strings passed by
        // trackLiveView leave both at their defaults.
        if (!TextUtils.isEmpty(owner_id)) {
            trackLiveView.owner_id = owner_id;
        }

        if (!TextUtils.isEmpty(source)) {
            trackLiveView.mode = source;
        }
        Trackers.getInstance().sendTrackData(trackLiveView);
    }

    public static void trackLiveViewWithTag(String live_id, int live_uid, String enter, String jointype, String action, String show_id, String source, String tagid, String tagName) {
        TrackLiveView trackLiveView = buildLiveView(live_id, live_uid, enter, jointype, action, show_id);
        // Unlike the owner variant, these fields are assigned even when null or empty.
        trackLiveView.tagid = tagid;
        trackLiveView.tag_name = tagName;
        trackLiveView.mode = source;
        Trackers.getInstance().sendTrackData(trackLiveView);
    }

    public static void trackLiveView(String live_id, int live_uid, String enter, String jointype, String action, String show_id) {
        trackLiveViewWithOwner(live_id, live_uid, enter, jointype, action, show_id, "", "");
    }

    public static void trackLiveViewDetailed(String live_id, int live_uid, String enter, String jointype, String action, String show_id, String pos, String start, String end, String stime, String etime, String room_title, String mode, String tagid, String tag_name, String token) {
        // Every extra field is copied as passed, including nulls.
        TrackLiveView trackLiveView = buildLiveView(live_id, live_uid, enter, jointype, action, show_id);
        trackLiveView.pos = pos;
        trackLiveView.start = start;
        trackLiveView.end = end;
        trackLiveView.stime = stime;
        trackLiveView.etime = etime;
        trackLiveView.room_title = room_title;
        trackLiveView.mode = mode;
        trackLiveView.tagid = tagid;
        trackLiveView.tag_name = tag_name;
        trackLiveView.token = token;
        Trackers.getInstance().sendTrackData(trackLiveView);
    }

    private static TrackLiveView buildLiveView(String live_id, int live_uid, String enter, String jointype, String action, String show_id) {

        AppLogger.log("enter from TrackLiveView: " + enter);
        // A switch on a null String throws NullPointerException, so null is turned into "" first,
        // which then falls to the default case.
        if (jointype == null) jointype = "";
        String live_type = "game";
        // Maps join type to live type: "public" to "plive", "friendlive" to "mlive", "audiolive"
        // to "radio", "game" unchanged; anything else, including "", becomes "live".
        switch (jointype) {
            case "public":
                live_type = "plive";
                break;
            case "game":
                live_type = "game";
                break;
            case "friendlive":
                live_type = "mlive";
                break;
            case "audiolive":
                live_type = "radio";
                break;
            default:
                live_type = "live";
        }

        TrackLiveView trackLiveView = new TrackLiveView();
        // This timestamp is both sent with the view and stored in TimestampHolder for the next
        // trackViewQuit, so building a view replaces the value any later quit reports.
        String timestamp = "" + System.currentTimeMillis();
        TimestampHolder.getInstance().setTimestamp(timestamp);

        trackLiveView.live_id = live_id;
        trackLiveView.live_uid = "" + live_uid;
        trackLiveView.enter = enter;
        trackLiveView.live_type = "" + live_type;
        trackLiveView.timestamp = timestamp;
        trackLiveView.action = action;
        trackLiveView.show_id = show_id;

        return trackLiveView;
    }

    public static void trackCollectionClick(boolean isCollect, FavoriteEvent.From from, String liveId) {
        TrackLiveCollectionClick collectionClick = new TrackLiveCollectionClick();
        // from is dereferenced, so it must be non-null; state is "1" for a collect and "2"
        // otherwise.
        collectionClick.enter = from.value;
        collectionClick.state = isCollect ? "1" : "2";
        collectionClick.live_id = liveId;
        Trackers.getInstance().sendTrackData(collectionClick);
    }

}
