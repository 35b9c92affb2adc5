/*
 * Declares push_show as a Visit log, not real-time. All five fields, msgtime and notify_enabled
 * included, are strings that start empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "push_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackPushShow implements ProguardKeep {
    public String task_id = "";
    public String msgtime = "";
    public String target = "";
    public String type = "";
    public String notify_enabled = "";
}
