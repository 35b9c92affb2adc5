/*
 * Visit-type tracking event find_page_tab_visit, not real-time, with a tab_key string that stays
 * null unless set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * “找”页面tab切换数据
 */
@Track(md_eid = "find_page_tab_visit", isRealTime = false, md_etype = LogType.Visit)
public class TrackFindPageTabVisit implements ProguardKeep {
    public String tab_key;
}
