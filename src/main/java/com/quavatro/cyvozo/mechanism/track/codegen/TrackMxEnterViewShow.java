/*
 * Visit event "find_new_show", not real time; its live_id and show_id Strings stay null unless
 * callers assign them.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "find_new_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackMxEnterViewShow implements ProguardKeep {
    public String live_id;
    public String show_id;
}
