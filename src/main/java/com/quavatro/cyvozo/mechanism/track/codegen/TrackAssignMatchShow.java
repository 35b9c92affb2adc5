/*
 * Visit-type tracking event assign_match_show, not real-time, carrying live_id and show_id strings
 * that both default to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 匹配成功
 */
@Track(md_eid = "assign_match_show", isRealTime = false, md_etype = LogType.Visit)
public class TrackAssignMatchShow implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
