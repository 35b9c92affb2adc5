/*
 * Click event "pk_switch_click", not real time, holding live_id, show_id and pk_switch Strings
 * that all start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_switch_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkSwitchClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String pk_switch = "";
}
