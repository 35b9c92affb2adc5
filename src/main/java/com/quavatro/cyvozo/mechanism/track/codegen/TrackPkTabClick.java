/*
 * Click event "pk_tab_click", not real time; its live_id and show_id Strings start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_tab_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkTabClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
