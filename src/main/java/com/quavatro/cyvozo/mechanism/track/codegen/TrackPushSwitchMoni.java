/*
 * Declares push_switch_moni as a Quality log, not real-time, with one status field that starts as
 * an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "push_switch_moni", md_etype = LogType.Quality, isRealTime = false)
public class TrackPushSwitchMoni implements ProguardKeep {
    public String status = "";
}
