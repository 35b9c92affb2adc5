/*
 * Visit-type tracking event create_live_pop_visit, not real-time, with a single source string that
 * defaults to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 开播窗的可见性
 */
@Track(md_eid = "create_live_pop_visit", isRealTime = false, md_etype = LogType.Visit)
public class TrackCreateLivePopVisit implements ProguardKeep {
    public String source = "";
}
