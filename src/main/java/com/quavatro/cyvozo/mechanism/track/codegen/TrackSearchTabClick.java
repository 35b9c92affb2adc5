/*
 * Click event "search_tab_click", not real time, with a single from String that starts empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "search_tab_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSearchTabClick implements ProguardKeep {
    public String from = "";
}
