/*
 * Visit event "find_new_blank_show", not real time, with live_id and show_id Strings; unset fields
 * remain null since neither has an initializer.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "find_new_blank_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackMxEmptyViewShow implements ProguardKeep {
    public String live_id;
    public String show_id;
}
