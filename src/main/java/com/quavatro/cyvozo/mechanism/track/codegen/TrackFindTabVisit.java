/*
 * Visit-type tracking event find_tab_visit, not real-time, with tab_id and tab_name strings that
 * stay null unless set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 频道的可见性
 */
@Track(md_eid = "find_tab_visit", isRealTime = false, md_etype = LogType.Visit)
public class TrackFindTabVisit implements ProguardKeep {
    public String tab_id;
    public String tab_name;

}
