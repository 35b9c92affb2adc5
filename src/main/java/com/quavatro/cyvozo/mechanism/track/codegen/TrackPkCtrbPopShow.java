/*
 * Visit event "pk_ctrb_pop_show", not real time, with live_id and show_id Strings that start empty
 * rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_ctrb_pop_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackPkCtrbPopShow implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
