/*
 * Visit-type tracking event assign_live_show, not real-time, with one string field counta that
 * defaults to an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 指派聊天室
 */
@Track(md_eid = "assign_live_show", isRealTime = false, md_etype = LogType.Visit)
public class TrackAssignLiveShow implements ProguardKeep {
    public String counta = "";
}
