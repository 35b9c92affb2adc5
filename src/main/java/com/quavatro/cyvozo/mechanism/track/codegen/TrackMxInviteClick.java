/*
 * Click event "invite_room_click", not real time, with live_id, obj_uid and show_id Strings that
 * are null until a caller assigns them.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "invite_room_click", md_etype = LogType.Click, isRealTime = false)
public class TrackMxInviteClick implements ProguardKeep {
    public String live_id;
    public String obj_uid;
    public String show_id;
}
