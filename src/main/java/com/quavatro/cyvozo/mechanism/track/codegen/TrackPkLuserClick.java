/*
 * Click event "pk_luser_click", not real time, with a single type String that starts empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_luser_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkLuserClick implements ProguardKeep {
    public String type = "";
}
