/*
 * Declares an action event with id share_action, flagged for real-time sending, whose ten string
 * fields all start as empty strings, timestamp included.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "share_action", md_etype = LogType.Action, isRealTime = true)
public class TrackShareAction implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String type = "";
    public String stage = "";
    public String obj_id = "";
    public String obj_uid = "";
    public String role = "";
    public String platform = "";
    public String method = "";
    public String timestamp = "";
}
