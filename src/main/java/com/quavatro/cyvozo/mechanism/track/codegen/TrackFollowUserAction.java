/*
 * Declares follow_user_action as an Action log, not real-time. All seven fields are strings that
 * start empty, so any field left unset holds an empty string rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "follow_user_action", md_etype = LogType.Action, isRealTime = false)
public class TrackFollowUserAction implements ProguardKeep {
    public String action = "";
    public String follow_uid = "";
    public String obj_type = "";
    public String obj_id = "";
    public String role = "";
    public String pos = "";
    public String token = "";
}
