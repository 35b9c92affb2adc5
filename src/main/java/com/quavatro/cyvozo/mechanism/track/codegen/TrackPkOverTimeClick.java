/*
 * Click event "pk_overtime_click", not real time; live_id and show_id are Strings that start empty
 * instead of null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_overtime_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkOverTimeClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
