/*
 * Click event "find_new_automsg_click", not real time; invite_uid is an int starting at 0, while
 * live_id and show_id start null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "find_new_automsg_click", md_etype = LogType.Click, isRealTime = false)
public class TrackMxInviteMsgClick implements ProguardKeep {
    public int invite_uid;
    public String live_id;
    public String show_id;
}
