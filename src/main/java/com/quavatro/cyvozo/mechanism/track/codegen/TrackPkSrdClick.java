/*
 * Click event "pk_srd_click", not real time, with type and counta Strings, both initialised empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_srd_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkSrdClick implements ProguardKeep {
    public String type = "";
    public String counta = "";
}
