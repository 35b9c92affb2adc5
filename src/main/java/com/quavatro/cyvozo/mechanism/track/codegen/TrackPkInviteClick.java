/*
 * Click event "pk_invite_click", not real time, holding live_id, in_live_id and clr Strings, each
 * initialised to an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_invite_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkInviteClick implements ProguardKeep {
    public String live_id = "";
    public String in_live_id = "";
    public String clr = "";
}
