/*
 * Static helpers that each report one room PK analytics event: a generated track model is created,
 * the given values are copied into its public fields, and Trackers sends it. The methods keep no
 * state and can be called in any order. Numeric arguments are turned into strings by concatenation
 * with an empty string before they are stored.
 */
package com.quavatro.cyvozo.business.room.pk;

import com.quavatro.cyvozo.mechanism.track.codegen.TrackAssignLiveShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackAssignMatchShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackAssignSearchClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackCtrbUserClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftBoxClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackInviteeCpmClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkInviteClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkLuserClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkOverTimeClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkPackUpTabClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkPageShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkSrdClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkSwitchClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkTabClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPkTabShow;

/**
 * 房间 PK 埋点
 */
public class RoomPkTracker {

    /**
     * Reports the PK tab being shown for a room identified by live_id and show_id; values go
     * through unchanged, so null arguments stay null in the model.
     */
    public static void trackPkTabShow(String live_id, String show_id) {
        TrackPkTabShow model = new TrackPkTabShow();
        model.live_id = live_id;
        model.show_id = show_id;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * Same two fields as the tab-show event, recorded as a click.
     */
    public static void trackPkTabClick(String live_id, String show_id) {
        TrackPkTabClick model = new TrackPkTabClick();
        model.live_id = live_id;
        model.show_id = show_id;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * Reports the match-assignment view for the given live and show ids.
     */
    public static void trackAssignMatchShow(String live_id, String show_id) {
        TrackAssignMatchShow model = new TrackAssignMatchShow();
        model.live_id = live_id;
        model.show_id = show_id;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * pk_switch is stored as the caller gives it; no format is imposed here.
     */
    public static void trackPkSwitchClick(String live_id, String show_id, String pk_switch) {
        TrackPkSwitchClick model = new TrackPkSwitchClick();
        model.live_id = live_id;
        model.show_id = show_id;
        model.pk_switch = pk_switch;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    public static void trackAssignLiveShow(int counta) {
        TrackAssignLiveShow model = new TrackAssignLiveShow();
        // counta is stored as text: 3 becomes "3", and a negative count keeps its sign, -1
        // becoming "-1".
        model.counta = counta + "";
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * Carries no fields; the event type alone is the data.
     */
    public static void trackAssignSearchClick() {
        TrackAssignSearchClick model = new TrackAssignSearchClick();
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * Records the inviting room, the invited room in in_live_id, and clr as given.
     */
    public static void trackPkInviteClick(String live_id, String in_live_id, String clr) {
        TrackPkInviteClick model = new TrackPkInviteClick();
        model.live_id = live_id;
        model.in_live_id = in_live_id;
        model.clr = clr;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    public static void trackInviteeCpmClick(String type, long cost) {
        TrackInviteeCpmClick model = new TrackInviteeCpmClick();
        model.type = type;
        // cost is a long turned into text the same way: 1500 becomes "1500".
        model.cost = cost + "";
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * No fields are set, as with the search-click event.
     */
    public static void trackPkPageShow() {
        TrackPkPageShow model = new TrackPkPageShow();
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * This and the next two methods each set only the type field, each on a different event model.
     */
    public static void trackPkLuserClick(String type) {
        TrackPkLuserClick model = new TrackPkLuserClick();
        model.type = type;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    public static void trackCtrbUserClick(String type) {
        TrackCtrbUserClick model = new TrackCtrbUserClick();
        model.type = type;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    public static void trackGiftBoxClick(String type) {
        TrackGiftBoxClick model = new TrackGiftBoxClick();
        model.type = type;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * Unlike trackAssignLiveShow, counta arrives here already as a string and is stored as is.
     */
    public static void trackPkSrdClick(String type, String counta) {
        TrackPkSrdClick model = new TrackPkSrdClick();
        model.type = type;
        model.counta = counta;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * Takes the same live and show ids as the tab events.
     */
    public static void trackPkOverTimeClick(String live_id, String show_id) {
        TrackPkOverTimeClick model = new TrackPkOverTimeClick();
        model.live_id = live_id;
        model.show_id = show_id;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }

    /**
     * tab_name is stored alongside the live and show ids as given.
     */
    public static void trackPkPackUpTabClick(String live_id, String show_id, String tab_name) {
        TrackPkPackUpTabClick model = new TrackPkPackUpTabClick();
        model.live_id = live_id;
        model.show_id = show_id;
        model.tab_name = tab_name;
        com.quavatro.cyvozo.tracker.Trackers.getInstance().sendTrackData(model);
    }
}
