/*
 * Visit event "pk_mvp_pop_show", not real time, with live_id, show_id and from Strings, each empty
 * until a caller sets it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_mvp_pop_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackPkMVPPopShow implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String from = "";
}
