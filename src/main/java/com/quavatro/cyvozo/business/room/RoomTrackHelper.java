/*
 * Static helpers that each fill one generated tracking event with their arguments and hand it to
 * Trackers for sending. The two MX helpers read live_id and show_id from a LiveModel and send
 * nothing when it is null. The find-new helpers copy their string arguments without checks, so
 * null values go into the event as they are.
 */
package com.quavatro.cyvozo.business.room;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFindNewChatClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFindNewScreenClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFindNewSquareShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMxCardClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMxEmptyViewShow;
import com.quavatro.cyvozo.tracker.Trackers;

public class RoomTrackHelper {
    /**
     * 直播间面对面弹窗卡片点击
     */
    public static void trackMxCardClick(LiveModel model, String obj_uid) {
        // A null model ends the call without sending, so no click is recorded for it.
        if (model == null) return;
        TrackMxCardClick trackMxCardClick = new TrackMxCardClick();
        trackMxCardClick.live_id = model.id;
        // show_id is turned into a string by concatenation, for example 42 becomes "42".
        trackMxCardClick.show_id = model.show_id + "";
        trackMxCardClick.obj_uid = obj_uid;
        Trackers.getInstance().sendTrackData(trackMxCardClick);
    }

    /**
     * 直播间面对面弹窗无滑动卡片
     */
    public static void trackMxEmptyViewShow(LiveModel model) {
        if (model == null) return;
        TrackMxEmptyViewShow trackMxEmptyViewShow = new TrackMxEmptyViewShow();
        trackMxEmptyViewShow.live_id = model.id;
        trackMxEmptyViewShow.show_id = model.show_id + "";
        Trackers.getInstance().sendTrackData(trackMxEmptyViewShow);
    }

    /**
     * 发现新tab点击
     */
    public static void trackFindNewScreenClick(String tab_name) {
        TrackFindNewScreenClick screenClick = new TrackFindNewScreenClick();
        screenClick.tab_name = tab_name;
        Trackers.getInstance().sendTrackData(screenClick);
    }

    /**
     * 新版tab页发消息按钮点击
     */
    public static void trackFindNewChatClick(String from, String tab_type, String obj_uid, String live_id, String show_id) {
        // All five strings go straight into the event; live_id and show_id arrive here as strings
        // rather than being read from a LiveModel.
        TrackFindNewChatClick chatClick = new TrackFindNewChatClick();
        chatClick.from = from;
        chatClick.tab_type = tab_type;
        chatClick.obj_uid = obj_uid;
        chatClick.live_id = live_id;
        chatClick.show_id = show_id;
        Trackers.getInstance().sendTrackData(chatClick);
    }

    /**
     * 广场页展示
     */
    public static void trackFindNewSquareShow(String from) {
        TrackFindNewSquareShow squareShow = new TrackFindNewSquareShow();
        squareShow.from = from;
        Trackers.getInstance().sendTrackData(squareShow);
    }
}
