/*
 * Visit event "pk_tab_show", not real time; its live_id and show_id Strings start empty rather
 * than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_tab_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackPkTabShow implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
