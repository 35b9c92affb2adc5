/*
 * Action-type event with md_eid login_click, marked isRealTime true; platform starts as an empty
 * string rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = true, md_eid = "login_click", md_etype = LogType.Action)
public class TrackLoginClick implements ProguardKeep {

    public String platform = "";
}
