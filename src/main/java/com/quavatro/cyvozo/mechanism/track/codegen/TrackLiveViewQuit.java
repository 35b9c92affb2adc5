/*
 * Declares live_view_quit as an Action log flagged real-time. Its six fields, duration_s and
 * timestamp among them, are strings that start empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "live_view_quit", md_etype = LogType.Action, isRealTime = true)
public class TrackLiveViewQuit implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String duration_s = "";
    public String token = "";
    public String timestamp = "";
    public String card_token = "";
}
