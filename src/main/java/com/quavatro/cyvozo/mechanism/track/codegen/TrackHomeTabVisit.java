/*
 * Declares home_tab_visit as a Visit log, not real-time, with one tab_key field that starts as an
 * empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "home_tab_visit", md_etype = LogType.Visit, isRealTime = false)
public class TrackHomeTabVisit implements ProguardKeep {
    public String tab_key = "";
}
